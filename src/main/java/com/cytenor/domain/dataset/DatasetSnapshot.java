package com.cytenor.domain.dataset;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/** An immutable dataset: named columns with their values stored column by column. */
public record DatasetSnapshot(
        long rowCount,
        List<Column> columns,
        List<ColumnValues> data,
        long missingValueCount,
        Optional<Path> sourcePath) {

    public DatasetSnapshot {
        columns = List.copyOf(columns);
        data = List.copyOf(data);
    }

    public record Column(String displayName) {
    }

    /** The values of one column. */
    public record ColumnValues(double[] values) {
        public ColumnValues {
            // Cloned, so the caller may reuse its array after construction.
            values = values.clone();
        }

        public double valueAt(long row) {
            // A row past int range throws ArithmeticException instead of wrapping round.
            return values[Math.toIntExact(row)];
        }
    }
}
