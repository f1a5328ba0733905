package com.cytenor.ui.analysis;

import java.util.Objects;

/** The analysis page: only the members the analysis classes call. */
public final class AnalysisView {
    private static boolean controlFlag = true;

    final AnalysisListener diagnosticsHandler;

    /**
     * A null handler fails here at construction rather than on first use.
     */
    public AnalysisView(AnalysisListener diagnosticsHandler) {
        this.diagnosticsHandler = Objects.requireNonNull(diagnosticsHandler);
    }

    static boolean controlFlag() {
        return controlFlag;
    }
}
