package com.cytenor.data.io;

import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.List;

/** A detected text dialect with the preview rows it split, header rows included. */
public record DetectedDialect(
        ImportConfiguration configuration,
        List<List<String>> previewRows,
        int detectedColumnCount,
        double confidence) {

    /** The preview rows analysed under the detected configuration. */
    public ImportPreviewAnalysis previewAnalysis() {
        // The header mode decides the header rows, so previewRows must still include them.
        return ImportPreviewAnalyzer.analyze(configuration, detectedColumnCount, previewRows);
    }
}
