/*
 * Receives the prediction panel's events: requests, clears, solution selection, formula and
 * reference draft edits, plot variable changes, and copy or export of result rows. Every method
 * has an empty default body, so implementers override only the events they handle.
 */
package com.cytenor.ui.prediction;

import com.cytenor.engine.api.search.SearchSolution;

import java.util.List;

public interface PredictionListener {
    /**
     * Overrides nothing, so it ignores every event and can stand in wherever a listener is needed
     * but none is wanted.
     */
    public static final PredictionListener NONE = new PredictionListener(){};

    default public void onPredictionRequested(PredictionRequest request) {
    }

    default public void onPredictionCleared() {
    }

    default public void onPredictionSolutionsSelected(List<SearchSolution> solutions) {
    }

    default public void onPredictionFormulaDraftChanged(String solutionId, String text) {
    }

    default public void onPredictionFormulaReset(String solutionId) {
    }

    default public void onPredictionReferenceDraftChanged(String text) {
    }

    default public void onPredictionPlotVariableChanged(String variableName) {
    }

    default public void onCopyRowsRequested(List<PredictionResultRow> rows) {
    }

    default public void onExportRowsRequested(List<PredictionResultRow> rows) {
    }
}
