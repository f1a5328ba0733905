package com.cytenor.ui.search;

import java.util.List;
import java.util.Optional;

/** The custom definitions and search template, with what is wrong in them. */
public record DefinitionDiagnostics(Optional<String> template, List<Diagnostic> diagnostics) {
    public DefinitionDiagnostics {
        // Copied, so the record cannot change later; null entries throw.
        diagnostics = List.copyOf(diagnostics);
    }

    public boolean isValid() {
        // Valid exactly when there are no diagnostics, whatever the template holds.
        return diagnostics.isEmpty();
    }

    public record Diagnostic(String message) {
    }
}
