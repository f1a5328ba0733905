/*
 * Callback interface for analysis view events. Every method defaults to doing nothing, so
 * implementers override only the events they handle.
 */
package com.cytenor.ui.analysis;

import com.cytenor.engine.api.search.SearchSolution;

import java.util.List;

public interface AnalysisListener {

    default void onDiagnosticsSolutionsSelected(List<SearchSolution> solutions) {
    }

    default void onDiagnosticsFormulaDraftChanged(String solutionId,
                                                  String formulaText) {
    }

    default void onDiagnosticsFormulaReset(String solutionId) {
    }

    default void onStatisticsRefreshRequested() {
    }

    default void onCorrelationPairSelected(CorrelationSelection selection) {
    }

    default void onCorrelationColumnsChanged(List<String> columnNames) {
    }

    /**
     * Shared listener with no overrides, so it ignores every event. It suits callers that need a
     * listener but have none.
     */
    AnalysisListener NO_OP = new AnalysisListener() {
    };
}
