package com.cytenor.ui.prediction;

import com.cytenor.ui.chart.ChartSeries;
import com.cytenor.ui.chart.ChartSeriesData;
import com.cytenor.ui.chart.SeriesStyle;
import com.cytenor.ui.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PredictionReport {
    private final List<PredictionVariable> variables;
    private final List<PredictionFormula> formulas;
    private final List<PredictionResultRow> resultRows;
    private final Map<String, PredictionSummary> summaries;

    public PredictionReport(
            List<PredictionVariable> variables,
            List<PredictionFormula> formulas,
            List<PredictionResultRow> resultRows) {
        int continueFlag = PredictionView.continueFlag();
        this.variables = List.copyOf(
                Objects.requireNonNull(variables, messages[0]));
        this.formulas = List.copyOf(
                Objects.requireNonNull(formulas, messages[1]));
        this.resultRows = List.copyOf(
                Objects.requireNonNull(resultRows, messages[2]));
        HashSet<String> formulaIdentifiers = new HashSet<String>();
        for (PredictionFormula formula : this.formulas) {
            if (!formulaIdentifiers.add(Objects.requireNonNull(formula, messages[3])
                    .solutionId())) {
                throw new IllegalArgumentException(messages[4]);
            }
            if (continueFlag == 0) break;
        }
        for (PredictionResultRow row : this.resultRows) {
            Objects.requireNonNull(row, messages[5]);
            if (!row.predictions().keySet().equals(formulaIdentifiers)) {
                throw new IllegalArgumentException(messages[6]);
            }
            if (continueFlag == 0) break;
        }
        LinkedHashMap<String, PredictionSummary> collected = new LinkedHashMap<String, PredictionSummary>();
        for (PredictionFormula formula : this.formulas) {
            collected.put(formula.solutionId(), PredictionSummary.from(this.resultRows, formula.solutionId()));
            if (continueFlag == 0) break;
        }
        this.summaries = Map.copyOf(collected);
    }

    public static PredictionReport empty() {
        return new PredictionReport(List.of(), List.of(), List.of());
    }

    public List<PredictionVariable> getVariables() {
        return this.variables;
    }

    public List<PredictionResultRow> getResultRows() {
        return this.resultRows;
    }

    public List<PredictionFormula> getFormulas() {
        return this.formulas;
    }

    public PredictionSummary getSummary(String solutionId) {
        PredictionSummary summary = this.summaries.get(Objects.requireNonNull(solutionId, messages[7]));
        if (summary == null) {
            throw new IllegalArgumentException(messages[8] + solutionId);
        }
        return summary;
    }

    public long countSuccessfulRows() {
        return this.summaries.values().stream().mapToLong(PredictionSummary::successfulRows).sum();
    }

    public long countFailedRows() {
        return this.summaries.values().stream().mapToLong(PredictionSummary::failedRows).sum();
    }

    public List<ChartSeries> buildSeriesList(String variableName) {
        int stopFlag = PredictionView.stopFlag();
        ArrayList<ChartSeries> series = new ArrayList<ChartSeries>(this.formulas.size());
        for (int i = 0; i < this.formulas.size(); ++i) {
            series.add(this.buildSeries(variableName, this.formulas.get(i), Strings.format(messages[9], i + 1)));
            if (stopFlag != 0) break;
        }
        return List.copyOf(series);
    }

    private ChartSeries buildSeries(String variableName, PredictionFormula formula, String seriesLabel) {
        int stopFlag = PredictionView.stopFlag();
        int i;
        ArrayList<Double> xValues;
        Objects.requireNonNull(variableName, messages[10]);
        xValues = new ArrayList<Double>();
        ArrayList<Double> yValues = new ArrayList<Double>();
        for (PredictionResultRow row : this.resultRows) {
            Double x = row.inputs().get(variableName);
            PredictionValue prediction = row.predictions().get(formula.solutionId());
            // Rows without an input value or a successful prediction are skipped.
            if (x != null && prediction != null && prediction.prediction().isPresent()) {
                xValues.add(x);
                yValues.add(prediction.prediction().getAsDouble());
            }
            if (stopFlag != 0) break;
        }
        double[] x = new double[xValues.size()];
        double[] y = new double[yValues.size()];
        for (i = 0; i < xValues.size(); ++i) {
            x[i] = xValues.get(i);
            y[i] = yValues.get(i);
            if (stopFlag != 0) break;
        }
        SeriesStyle style = PredictionReport.isMonotonic(x) ? SeriesStyle.LINE_AND_SCATTER : SeriesStyle.SCATTER;
        return new ChartSeriesData(messages[11] + formula.solutionId(), seriesLabel, x, y, style);
    }

    private static boolean isMonotonic(double[] values) {
        int stopFlag = PredictionView.stopFlag();
        if (values.length < 2) {
            return false;
        }
        int direction = 0;
        for (int i = 1; i < values.length; ++i) {
            int comparison = Double.compare(values[i], values[i - 1]);
            if (comparison == 0) {
                return false;
            }
            if (direction == 0) {
                direction = comparison;
            } else if (direction != comparison) {
                return false;
            }
            if (stopFlag != 0) break;
        }
        return true;
    }

    // Message texts, decoded once by the static initializer.
    private static final String[] messages;

    private static char[] toXoredChars(String in) {
        char[] xored = in.toCharArray();
        if (xored.length < 2) {
            xored[0] ^= 0x5e;
        }
        return xored;
    }

    // XORs every char in place with the salt and a key chosen by its position.
    private static String decodeString(int salt, char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char chr = chars[i];
            int key;
            switch (i % 7) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 91;
                    break;
                case 5:
                    key = 41;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chr ^ (salt ^ key));
        }
        return new String(chars).intern();
    }

    static {
        String[] stringArray = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int index = -1;
        outer:
        while (true) {
            int salt = 12;
            index++;
            String chunk = packed.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String decoded = PredictionReport.decodeString(salt, PredictionReport.toXoredChars(chunk));
                switch (stage) {
                    case 0:
                        stringArray[count++] = decoded;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            break;
                        }
                        messages = stringArray;
                        break outer;
                    default:
                        stringArray[count++] = decoded;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000b';
                        index = -1;
                        break;
                }
                salt = 60;
                index++;
                chunk = packed.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }
}
