package com.cytenor.ui.prediction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Expands prediction points into evaluation rows: each point gives the product of its inputs'
 * value counts, with the last input stepping fastest. Totals saturate at {@link Long#MAX_VALUE}.
 */
public final class PredictionGridPlanner {
    private PredictionGridPlanner() {
    }

    public static Plan plan(List<PredictionPoint> points, long cellBudget) {
        long rowCount = 0;
        for (PredictionPoint point : points) {
            rowCount = saturatedAdd(rowCount, rowsOf(point));
        }
        // The cell count uses the first point's input count for every point.
        int inputCount = points.isEmpty() ? 0 : points.getFirst().inputs().size();
        long cellCount = saturatedMultiply(rowCount, inputCount);
        // Over budget, only the count is returned and no row is built.
        if (cellCount > cellBudget) {
            return new Plan(rowCount, false, List.of());
        }
        List<Row> rows = new ArrayList<>();
        for (PredictionPoint point : points) {
            List<PredictionInput> inputs = point.inputs();
            for (long local = 0, count = rowsOf(point); local < count; local++) {
                double[] values = new double[inputs.size()];
                long rest = local;
                // Decodes the row number digit by digit, last input fastest: with 2 and 3 values,
                // row 4 gives indexes 1 and 1.
                for (int input = inputs.size() - 1; input >= 0; input--) {
                    long valueCount = inputs.get(input).valueCount();
                    values[input] = inputs.get(input).valueAt(rest % valueCount);
                    rest /= valueCount;
                }
                // Keeps input order; a repeated variable id keeps its first position but takes the
                // later value.
                Map<String, Double> row = new LinkedHashMap<>();
                for (int input = 0; input < inputs.size(); input++) {
                    row.put(inputs.get(input).variableId(), values[input]);
                }
                // The index runs over all points, not within one.
                rows.add(new Row(rows.size(), point.id(), row));
            }
        }
        return new Plan(rowCount, true, rows);
    }

    private static long rowsOf(PredictionPoint point) {
        // No inputs gives one row; an input with zero values gives zero rows, so the modulo by
        // zero is never reached.
        long rows = 1;
        for (PredictionInput input : point.inputs()) {
            rows = saturatedMultiply(rows, input.valueCount());
        }
        return rows;
    }

    private static long saturatedAdd(long a, long b) {
        long sum = a + b;
        // With non-negative operands, a negative sum can only mean overflow.
        return sum < 0 ? Long.MAX_VALUE : sum;
    }

    private static long saturatedMultiply(long a, long b) {
        // A nonzero high word means the product exceeds 64 bits; the sign test catches products
        // that set only the sign bit.
        return Math.multiplyHigh(a, b) != 0 || a * b < 0 ? Long.MAX_VALUE : a * b;
    }

    /** The planned rows; {@code rows} is empty when the rows times the inputs exceed the budget. */
    public record Plan(long rowCount, boolean withinBudget, List<Row> rows) {
        public Plan {
            rows = List.copyOf(rows);
        }
    }

    /** One evaluation row: its index over all points, its point and the value of each input. */
    public record Row(long index, String pointId, Map<String, Double> inputs) {
    }
}
