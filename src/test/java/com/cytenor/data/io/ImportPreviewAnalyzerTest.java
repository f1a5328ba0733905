/*
 * Tests the import preview analysis on small token rows: header detection, per-column counts of
 * numeric, missing and invalid values, capped diagnostics with a kept total, and refusal of
 * configurations that cannot be imported. The helper fixes a semicolon delimiter, a double-quote
 * quote character, UTF-8 and NA as the missing token, and varies only the header mode, decimal
 * style and diagnostics cap.
 */
package com.cytenor.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;
import com.cytenor.domain.dataset.HeaderMode;
import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ImportPreviewAnalyzerTest {
    private static ImportConfiguration configuration(HeaderMode header, DecimalStyle decimal, int maximumDiagnostics) {
        return new ImportConfiguration(Delimiter.SEMICOLON, '"', header, "UTF-8", decimal, Set.of("NA"),
                true, true, maximumDiagnostics);
    }

    @Test
    void countsNamesAndDiagnosticsOfAPreview() {
        List<List<String>> rows = List.of(
                List.of("time", " speed "),
                List.of("1,5", "NA"),
                List.of(" ", ""),
                List.of("2", "fast"),
                List.of("3,25"));

        // The all-blank third row is not counted, leaving three data rows; time has 1,5, 2 and
        // 3,25 as numbers with a comma decimal, and speed gets NA plus the short last row's absent
        // cell as missing.
        ImportPreviewAnalysis analysis = ImportPreviewAnalyzer.analyze(
                configuration(HeaderMode.PRESENT, DecimalStyle.COMMA, 10), 2, rows);

        assertEquals(1, analysis.headerRowCount());
        assertEquals(3, analysis.dataRowCount());
        // The header name " speed " comes back trimmed.
        assertEquals(List.of(
                new ImportPreviewColumn(0, "time", 3, 0, 0),
                new ImportPreviewColumn(1, "speed", 0, 2, 1)), analysis.columns());
        assertEquals(3, analysis.numericValueCount());
        assertEquals(2, analysis.missingValueCount());
        assertEquals(1, analysis.invalidValueCount());
        // Row 4 and column 2 are 1-based positions in the given rows, counting both the header and
        // the skipped blank row, and the raw token is fast.
        ImportDiagnostic diagnostic = analysis.diagnostics().entries().getFirst();
        assertEquals(List.of(4L, 2, "speed", "fast"),
                List.of(diagnostic.rowNumber(), diagnostic.columnNumber(), diagnostic.columnName(), diagnostic.rawToken()));
        assertEquals(1, analysis.diagnostics().totalCount());
    }

    @Test
    void autoHeaderTakesATextRowAboveANumericRow() {
        // A text first row over a numeric row is taken as a header; an all-numeric first row is
        // data, and columns get generated names, the second being x2.
        ImportConfiguration auto = configuration(HeaderMode.AUTO, DecimalStyle.DOT, 10);

        ImportPreviewAnalysis named = ImportPreviewAnalyzer.analyze(auto, 2, List.of(List.of("x", "y"), List.of("1", "2.5")));
        ImportPreviewAnalysis numeric = ImportPreviewAnalyzer.analyze(auto, 2, List.of(List.of("1", "2"), List.of("3", "4")));

        assertEquals(1, named.headerRowCount());
        assertEquals("y", named.columns().get(1).name());
        assertEquals(0, numeric.headerRowCount());
        assertEquals(2, numeric.dataRowCount());
        assertEquals("x2", numeric.columns().get(1).name());
    }

    @Test
    void diagnosticsCapKeepsTheTotal() {
        // With no header, all six tokens are data, and the five letters are invalid, so five
        // diagnostics arise while the cap of 2 keeps only two entries.
        List<List<String>> rows = List.of(List.of("a", "b"), List.of("c", "d"), List.of("e", "1"));

        ImportDiagnostics diagnostics = ImportPreviewAnalyzer.analyze(
                configuration(HeaderMode.ABSENT, DecimalStyle.AUTO, 2), 2, rows).diagnostics();

        assertEquals(2, diagnostics.entries().size());
        assertEquals(5, diagnostics.totalCount());
    }

    @Test
    void configurationThatCannotBeImportedIsRefused() {
        // Refused cases are a quote equal to the semicolon delimiter, a tab quote with whitespace
        // delimiting, an unknown charset name and a negative diagnostics cap, each with
        // IllegalArgumentException; a null delimiter or a null missing-token set throws
        // NullPointerException instead.
        assertThrows(IllegalArgumentException.class, () -> new ImportConfiguration(Delimiter.SEMICOLON, ';',
                HeaderMode.AUTO, "UTF-8", DecimalStyle.DOT, Set.of(), true, true, 10));
        assertThrows(IllegalArgumentException.class, () -> new ImportConfiguration(Delimiter.WHITESPACE, '\t',
                HeaderMode.AUTO, "UTF-8", DecimalStyle.DOT, Set.of(), true, true, 10));
        assertThrows(IllegalArgumentException.class, () -> new ImportConfiguration(Delimiter.COMMA, '"',
                HeaderMode.AUTO, "no-such-charset", DecimalStyle.DOT, Set.of(), true, true, 10));
        assertThrows(IllegalArgumentException.class, () -> new ImportConfiguration(Delimiter.COMMA, '"',
                HeaderMode.AUTO, "UTF-8", DecimalStyle.DOT, Set.of(), true, true, -1));
        assertThrows(NullPointerException.class, () -> new ImportConfiguration(null, '"',
                HeaderMode.AUTO, "UTF-8", DecimalStyle.DOT, Set.of(), true, true, 10));
        assertThrows(NullPointerException.class, () -> new ImportConfiguration(Delimiter.COMMA, '"',
                HeaderMode.AUTO, "UTF-8", DecimalStyle.DOT, null, true, true, 10));
    }
}
