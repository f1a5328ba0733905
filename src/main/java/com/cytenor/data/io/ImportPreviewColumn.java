/*
 * Per-column tallies from the preview analysis, with a 0-based column index.
 */
package com.cytenor.data.io;

public record ImportPreviewColumn(
        int columnIndex,
        String name,
        long numericValueCount,
        long missingValueCount,
        long invalidValueCount) {
}
