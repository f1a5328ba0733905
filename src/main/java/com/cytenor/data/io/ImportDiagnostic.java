package com.cytenor.data.io;

/** A problem found while reading; {@code columnNumber} 0 means the whole row, otherwise it counts from 1. */
public record ImportDiagnostic(
        DiagnosticSeverity severity,
        long rowNumber,
        int columnNumber,
        String columnName,
        String rawToken,
        String reason) {
}
