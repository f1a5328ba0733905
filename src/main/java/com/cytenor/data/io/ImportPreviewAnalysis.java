/*
 * Result of analysing split preview rows: row counts, per-column tallies, overall totals and
 * capped diagnostics.
 */
package com.cytenor.data.io;

import java.util.List;

public record ImportPreviewAnalysis(
        int headerRowCount,
        int dataRowCount,
        List<ImportPreviewColumn> columns,
        long numericValueCount,
        long missingValueCount,
        long invalidValueCount,
        ImportDiagnostics diagnostics) {

    public ImportPreviewAnalysis {
        // Kept as an unmodifiable copy.
        columns = List.copyOf(columns);
    }
}
