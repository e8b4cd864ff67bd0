package io.github.ellerix.validation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Writes a diagnostic file so that readers see either the previous content or the new content,
 * never a half-written file.
 */
public final class AtomicDiagnosticWriter {

    private AtomicDiagnosticWriter() {
    }

    /**
     * Writes {@code content} as UTF-8 to a temporary file beside {@code target}, then moves it over
     * the target. Missing parent directories are created first.
     */
    public static void write(Path target, String content) throws IOException {
        Path absolute = target.toAbsolutePath();
        Path parent = absolute.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The temporary file sits in the same directory, so the move stays on one file store.
        Path temp = absolute.resolveSibling(absolute.getFileName() + ".tmp");
        try {
            Files.writeString(temp, content, StandardCharsets.UTF_8);
            try {
                Files.move(temp, absolute, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException atomicFailure) {
                // Some file systems cannot move atomically, or refuse to replace an existing
                // target that way; a plain replace is still better than no report.
                try {
                    Files.move(temp, absolute, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException replaceFailure) {
                    replaceFailure.addSuppressed(atomicFailure);
                    throw replaceFailure;
                }
            }
        } finally {
            // Only left behind when a step above failed.
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
                // A stray temporary file must not hide the real outcome.
            }
        }
    }
}
