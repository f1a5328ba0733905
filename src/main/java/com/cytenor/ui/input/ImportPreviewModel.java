/*
 * Builds the capped view of an import preview: at most 12 columns, cells cut to 160 characters,
 * and a count of the columns left out. create() reuses the dialect's own analysis when the chosen
 * configuration equals the detected one, and otherwise analyses the same preview rows again. It
 * then skips the header rows and copies each remaining row cell by cell. The compact constructor
 * copies the column list and every row list, and it rejects a negative hidden-column count.
 */
package com.cytenor.ui.input;

import com.cytenor.data.io.DetectedDialect;
import com.cytenor.data.io.ImportPreviewAnalysis;
import com.cytenor.data.io.ImportPreviewAnalyzer;
import com.cytenor.data.io.ImportPreviewColumn;
import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

record ImportPreviewModel(ImportPreviewAnalysis analysis,
                          List<ImportPreviewColumn> visibleColumns,
                          List<List<String>> visibleRows,
                          int hiddenColumnCount) {

    /**
     * This is the upper bound on preview columns: with 20 analysed columns, 12 are shown and
     * hiddenColumnCount is 8.
     */
    static final int MAX_VISIBLE_COLUMNS = 12;
    private static final int MAX_VISIBLE_CELL_LENGTH = 160;

    ImportPreviewModel {
        analysis = Objects.requireNonNull(analysis, strings[0]);
        visibleColumns = List.copyOf(Objects.requireNonNull(visibleColumns, strings[1]));
        // Each inner row is copied as well as the outer list, so later edits to the caller's lists
        // do not reach the record.
        visibleRows = Objects.requireNonNull(visibleRows, strings[2]).stream()
                .map(List::copyOf)
                .toList();
        if (hiddenColumnCount < 0) {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    static ImportPreviewModel create(DetectedDialect dialect, ImportConfiguration configuration) {
        Objects.requireNonNull(dialect, strings[4]);
        Objects.requireNonNull(configuration, strings[5]);
        // equals picks the path: an unchanged configuration reuses the precomputed analysis, and
        // any difference runs ImportPreviewAnalyzer over the same preview rows and detected column
        // count.
        ImportPreviewAnalysis analysisForView = configuration.equals(dialect.configuration())
                ? dialect.previewAnalysis()
                : ImportPreviewAnalyzer.analyze(configuration, dialect.detectedColumnCount(), dialect.previewRows());
        int visibleColumnCount = Math.min(MAX_VISIBLE_COLUMNS, analysisForView.columns()
                .size());
        List<ImportPreviewColumn> columns = analysisForView.columns()
                .subList(0, visibleColumnCount);
        // dataRowCount only sets the initial capacity; the loop below adds one row for each
        // preview row after the header rows.
        List<List<String>> rows = new ArrayList<>(analysisForView.dataRowCount());
        // Starting at headerRowCount skips the header lines: with 2 header rows and 10 preview
        // rows, indexes 2 to 9 become 8 visible rows.
        for (int index = analysisForView.headerRowCount(); index < dialect.previewRows()
                .size(); index++) {
            List<String> previewRow = dialect.previewRows()
                    .get(index);
            List<String> visibleRow = new ArrayList<>(visibleColumnCount);
            for (int column = 0; column < visibleColumnCount; column++) {
                // Short rows are padded: a cell that is absent or null becomes empty text, so
                // every visible row has exactly visibleColumnCount cells.
                String source = column < previewRow.size() ? Objects.requireNonNullElse(previewRow.get(column), "")
                        : "";
                visibleRow.add(abbreviate(source));
            }
            rows.add(List.copyOf(visibleRow));
        }
        return new ImportPreviewModel(analysisForView, columns, rows,
                analysisForView.columns()
                        .size() - visibleColumnCount);
    }

    private static String abbreviate(String text) {
        // A 200-character cell keeps only its first 159 characters, followed by the suffix
        // literal.
        if (text.length() <= MAX_VISIBLE_CELL_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_VISIBLE_CELL_LENGTH - 1) + "";
    }

    ////////////////////////////////////////////////////////////////////////////
    // String de-obfuscation support
    ////////////////////////////////////////////////////////////////////////////

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Single characters get an extra fixed XOR.
        if (chars.length < 2) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String xorDecode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pad;
            switch (i % 7) {
                case 0:
                    pad = 17;
                    break;
                case 1:
                    pad = 103;
                    break;
                case 2:
                    pad = 12;
                    break;
                case 3:
                    pad = 104;
                    break;
                case 4:
                    pad = 91;
                    break;
                case 5:
                    pad = 101;
                    break;
                default:
                    pad = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pad));
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    // Decodes the packed messages; the first segment uses key 94, the second key 18.
    static {
        // There is one message slot per chunk; indexes 0 to 5 are read by the constructor and
        // create() as validation and null-check messages.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int offset = -1;
        // The packed text is a run of chunks. The first chunk's length is the initial chunkLength,
        // and each later chunk is preceded by one char holding its length, which offset++ steps
        // over.
        segments:
        while (true) {
            int key = 94;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int segment = -1;
            while (true) {
                String value = xorDecode(key, toXorChars(chunk));
                switch (segment) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break segments;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue segments;
                        }
                        // When the first packed text ends, the state is reset to walk a second
                        // packed text with key 18, and the inner loop continues there until that
                        // text ends.
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\b';
                        offset = -1;
                        break;
                }
                key = 18;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                segment = 0;
            }
        }
        strings = decoded;
    }
}
