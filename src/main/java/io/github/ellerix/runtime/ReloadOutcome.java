package io.github.ellerix.runtime;

import java.util.List;

/**
 * The result of a reload attempt.
 *
 * @param applied whether the reload was applied
 * @param messages one human-readable line per problem or observation
 */
public record ReloadOutcome(boolean applied, List<String> messages) {
    public ReloadOutcome {
        // Copied so later changes to the caller's list do not show up here; List.copyOf also
        // rejects null messages.
        messages = List.copyOf(messages);
    }

    public static ReloadOutcome applied(List<String> messages) {
        return new ReloadOutcome(true, messages);
    }

    public static ReloadOutcome failed(String message) {
        return new ReloadOutcome(false, List.of(message));
    }
}
