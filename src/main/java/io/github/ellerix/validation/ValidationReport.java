/*
 * An immutable pass/fail result with its messages; combined reports are valid only if every part
 * is, and messages keep their input order.
 */
package io.github.ellerix.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public record ValidationReport(boolean valid, List<String> messages) {
    public ValidationReport {
        // Copying keeps later changes to the caller's list out of the record; List.copyOf also
        // rejects null messages.
        messages = List.copyOf(messages);
    }

    public static ValidationReport ok() {
        return new ValidationReport(true, List.of());
    }

    public static ValidationReport invalid(String... messages) {
        return new ValidationReport(false, List.of(messages));
    }

    public ValidationReport and(ValidationReport other) {
        List<String> combined = new ArrayList<>(messages);
        combined.addAll(other.messages);
        return new ValidationReport(valid && other.valid, combined);
    }

    /**
     * An empty collection yields a valid report with no messages, the same as ok().
     */
    public static ValidationReport merge(Collection<ValidationReport> reports) {
        boolean valid = true;
        List<String> messages = new ArrayList<>();
        for (ValidationReport report : reports) {
            valid &= report.valid();
            messages.addAll(report.messages());
        }
        return new ValidationReport(valid, messages);
    }
}
