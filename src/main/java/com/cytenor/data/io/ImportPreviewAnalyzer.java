/*
 * Classifies each cell of already-split preview rows as numeric, missing or invalid and tallies
 * them per column. analyze fixes the column count and the header rows, names the columns, then
 * feeds each data-row cell through token and classify, with isNumber applying the decimal style.
 * Every invalid cell is counted, but only the first maximumDiagnostics become entries.
 */
package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads preview rows that are already split into cells under a configuration: header rows, column
 * names, and per column the numeric, missing and invalid cells, with a diagnostic per invalid cell.
 * Delimiter, quote and charset are not applied here; they take a new split.
 */
public final class ImportPreviewAnalyzer {
    /**
     * Plain decimals with optional sign and exponent, such as -1.5e3, 7. or .25; NaN, Infinity and
     * grouped digits never match.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
    private static final String NOT_A_NUMBER = "not a number";

    private ImportPreviewAnalyzer() {
    }

    public static ImportPreviewAnalysis analyze(ImportConfiguration configuration, int detectedColumnCount,
                                                List<List<String>> previewRows) {
        // Rows can be wider than the detected count; cells past a short row's end read as "" and
        // count as missing.
        int columnCount = detectedColumnCount;
        for (List<String> row : previewRows) {
            columnCount = Math.max(columnCount, row.size());
        }
        int headerRows = headerRowCount(configuration, previewRows);
        long[] numeric = new long[columnCount];
        long[] missing = new long[columnCount];
        long[] invalid = new long[columnCount];
        String[] names = new String[columnCount];
        for (int column = 0; column < columnCount; column++) {
            // Header text is stripped whatever trimWhitespace says; a blank header falls back to a
            // 1-based name, so a nameless third column is x3.
            String header = headerRows == 0 ? "" : token(configuration, previewRows.getFirst(), column).strip();
            names[column] = header.isEmpty() ? "x" + (column + 1) : header;
        }
        List<ImportDiagnostic> entries = new ArrayList<>();
        long diagnosticCount = 0;
        int dataRows = 0;
        for (int index = headerRows; index < previewRows.size(); index++) {
            List<String> row = previewRows.get(index);
            // Skipped rows do not count as data rows; when kept, a whitespace-only cell is invalid
            // unless trimming empties it or it is a missing token.
            if (configuration.skipBlankRows() && row.stream().allMatch(cell -> cell == null || cell.isBlank())) {
                continue;
            }
            dataRows++;
            for (int column = 0; column < columnCount; column++) {
                String token = token(configuration, row, column);
                switch (classify(configuration, token)) {
                    case NUMERIC -> numeric[column]++;
                    case MISSING -> missing[column]++;
                    case INVALID -> {
                        invalid[column]++;
                        // With a cap of 2 and five invalid cells, two entries are kept and
                        // totalCount is 5.
                        if (diagnosticCount++ < configuration.maximumDiagnostics()) {
                            // The row number is the 1-based preview index with header rows
                            // included, so the first data row after a header is row 2.
                            entries.add(new ImportDiagnostic(DiagnosticSeverity.WARNING, index + 1L, column + 1,
                                    names[column], token, NOT_A_NUMBER));
                        }
                    }
                }
            }
        }
        List<ImportPreviewColumn> columns = new ArrayList<>(columnCount);
        long numericTotal = 0;
        long missingTotal = 0;
        long invalidTotal = 0;
        for (int column = 0; column < columnCount; column++) {
            columns.add(new ImportPreviewColumn(column, names[column], numeric[column], missing[column],
                    invalid[column]));
            numericTotal += numeric[column];
            missingTotal += missing[column];
            invalidTotal += invalid[column];
        }
        return new ImportPreviewAnalysis(headerRows, dataRows, columns, numericTotal, missingTotal, invalidTotal,
                new ImportDiagnostics(entries, diagnosticCount));
    }

    /** AUTO takes a first row as header when it is not numeric and the row after it is. */
    private static int headerRowCount(ImportConfiguration configuration, List<List<String>> rows) {
        return switch (configuration.headerMode()) {
            // No rows means no header, which keeps analyze from calling getFirst on an empty list.
            case PRESENT -> rows.isEmpty() ? 0 : 1;
            case ABSENT -> 0;
            // ["a","b"] over ["1","2"] gives 1, while two numeric rows give 0; empty cells count
            // as missing, so an all-blank first row is never a header.
            case AUTO -> rows.size() >= 2 && !isNumericRow(configuration, rows.get(0))
                    && isNumericRow(configuration, rows.get(1)) ? 1 : 0;
        };
    }

    private static boolean isNumericRow(ImportConfiguration configuration, List<String> row) {
        for (int column = 0; column < row.size(); column++) {
            if (classify(configuration, token(configuration, row, column)) == Kind.INVALID) {
                return false;
            }
        }
        return true;
    }

    private static String token(ImportConfiguration configuration, List<String> row, int column) {
        String cell = column < row.size() && row.get(column) != null ? row.get(column) : "";
        return configuration.trimWhitespace() ? cell.strip() : cell;
    }

    private static Kind classify(ImportConfiguration configuration, String token) {
        // Missing tokens match by exact, case-sensitive equality after any trimming; an empty
        // token is always missing.
        if (token.isEmpty() || configuration.missingValueTokens().contains(token)) {
            return Kind.MISSING;
        }
        return isNumber(token, configuration.decimalStyle()) ? Kind.NUMERIC : Kind.INVALID;
    }

    private static boolean isNumber(String token, DecimalStyle style) {
        return switch (style) {
            case DOT -> NUMBER.matcher(token).matches();
            // Any dot fails this style: "3,5" passes as 3.5, while "1.5" fails.
            case COMMA -> token.indexOf('.') < 0 && NUMBER.matcher(token.replace(',', '.')).matches();
            // Each cell may take either style, so "1.5" and "3,5" both pass, but "1,234.5" fits
            // neither.
            case AUTO -> isNumber(token, DecimalStyle.DOT) || isNumber(token, DecimalStyle.COMMA);
        };
    }

    private enum Kind {
        NUMERIC,
        MISSING,
        INVALID
    }
}
