package com.cytenor.data.io;

import java.util.List;

/** The recorded diagnostics, capped, and how many there were in all. */
public record ImportDiagnostics(List<ImportDiagnostic> entries, long totalCount) {
    public ImportDiagnostics {
        // Copied, so the caller's list may change afterwards; null entries throw.
        entries = List.copyOf(entries);
    }
}
