package com.cytenor.ui.analysis;

import com.cytenor.ui.chart.ChartPointSelection;
import com.cytenor.ui.chart.ChartSeries;
import com.cytenor.ui.chart.ChartSeriesData;
import com.cytenor.ui.chart.SeriesStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/** Computes non-dominated Pareto fronts of complexity against error. */
public final class ParetoAnalysisModel {
    public static final String trainingSeriesId;
    public static final String testSeriesId;

    private final List<ParetoPoint> points;
    private final Front trainingFront;
    private final Front testFront;
    private static final String[] STRINGS;

    // Unpacks the encoded message strings.
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int length = "".length();
        char chunk = '\u0006';
        int key = 122;
        int position = -1;
        boolean secondPart = false;
        while (true) {
            position++;
            strings[count++] = decode(key, toChars(packed.substring(position, position + chunk)));
            if ((position += chunk) < length) {
                chunk = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            length = "".length();
            chunk = '\u000f';
            key = 59;
            position = -1;
        }
        STRINGS = strings;
        trainingSeriesId = STRINGS[5];
        testSeriesId = STRINGS[6];
    }

    public ParetoAnalysisModel(List<ParetoPoint> points) {
        this.points = List.copyOf(Objects.requireNonNull(points, STRINGS[0]));
        trainingFront = buildFront(this.points, ParetoPoint::trainingError, point -> true, STRINGS[1]);
        testFront = buildFront(
                this.points,
                point -> point.testError().orElseThrow(),
                point -> point.testError().isPresent(),
                STRINGS[2]);
    }
    public static ParetoAnalysisModel empty() { return new ParetoAnalysisModel(List.of()); }
    public List<ParetoPoint> getPoints() { return points; }
    public List<ParetoPoint> getTrainingPoints() { return trainingFront.points(); }
    public List<ParetoPoint> getTestPoints() { return testFront.points(); }

    public List<ChartSeries> chartSeries(ObjectiveSeries selection, String trainingLabel, String testLabel) {
        Objects.requireNonNull(selection, STRINGS[3]);
        return switch (selection) {
            case TRAINING -> List.of(trainingFront.series(trainingLabel));
            case TEST -> List.of(testFront.series(testLabel));
            case BOTH -> List.of(trainingFront.series(trainingLabel), testFront.series(testLabel));
        };
    }

    public Optional<ParetoPoint> findPoint(ChartPointSelection selection) {
        String seriesId = Objects.requireNonNull(selection, STRINGS[4]).seriesId();
        Front front;
        if (seriesId.equals(trainingSeriesId)) {
            front = trainingFront;
        } else if (seriesId.equals(testSeriesId)) {
            front = testFront;
        } else {
            front = null;
        }
        return front == null || selection.sourceIndex() < 0 || selection.sourceIndex() >= front.points().size()
                ? Optional.empty()
                : Optional.of(front.points().get(selection.sourceIndex()));
    }

    /** Log axes need non-empty fronts whose errors are all strictly positive. */
    public boolean isPlottable(ObjectiveSeries selection) {
        return switch (selection) {
            case TRAINING -> !trainingFront.points().isEmpty() && trainingFront.allPositive();
            case TEST -> !testFront.points().isEmpty() && testFront.allPositive();
            case BOTH -> !trainingFront.points().isEmpty()
                    && !testFront.points().isEmpty()
                    && trainingFront.allPositive()
                    && testFront.allPositive();
        };
    }

    private record Front(String id, List<ParetoPoint> points, double[] x, double[] y) {
        ChartSeries series(String label) {
            return new ChartSeriesData(id, label, x, y, SeriesStyle.LINE_AND_SCATTER);
        }

        boolean allPositive() {
            for (double error : y) if (error <= 0.0) return false;
            return true;
        }
    }

    private static Front buildFront(
            List<ParetoPoint> source,
            ToDoubleFunction<ParetoPoint> error,
            Predicate<ParetoPoint> includes,
            String seriesId) {
        var sorted = source.stream()
                .filter(includes)
                .sorted(Comparator.comparingInt(ParetoPoint::complexity).thenComparingDouble(error))
                .toList();
        var front = new ArrayList<ParetoPoint>();
        double best = Double.POSITIVE_INFINITY;
        for (var point : sorted) {
            double currentError = error.applyAsDouble(point);
            if (currentError < best) {
                front.add(point);
                best = currentError;
            }
        }
        var complexity = new double[front.size()];
        var errors = new double[front.size()];
        for (int index = 0; index < front.size(); index++) {
            complexity[index] = front.get(index).complexity();
            errors[index] = error.applyAsDouble(front.get(index));
        }
        return new Front(seriesId, List.copyOf(front), complexity, errors);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /** Decodes one packed string with the given key. */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 2;
                case 1 -> 73;
                case 2 -> 91;
                case 3 -> 5;
                case 4 -> 37;
                case 5 -> 39;
                default -> 41;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
