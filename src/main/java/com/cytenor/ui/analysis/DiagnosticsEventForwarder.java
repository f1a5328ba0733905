/*
 * Passes formula editor events to the view's diagnostics handler, one handler method per event,
 * without changing the arguments.
 */
package com.cytenor.ui.analysis;

import com.cytenor.engine.api.search.SearchSolution;
import com.cytenor.ui.formula.FormulaEditor.Listener;

import java.util.List;
import java.util.Objects;

class DiagnosticsEventForwarder implements Listener {

    final AnalysisView view;

    DiagnosticsEventForwarder(AnalysisView view) {
        // A null view is rejected here, so a later event cannot fail on it.
        this.view = Objects.requireNonNull(view);
    }

    @Override public void onSolutionsChanged(List<SearchSolution> solutions) {
        view.diagnosticsHandler.onDiagnosticsSolutionsSelected(solutions);
    }

    @Override public void onDraftChanged(String solutionId, String draft) {
        view.diagnosticsHandler.onDiagnosticsFormulaDraftChanged(solutionId, draft);
    }

    @Override public void onSolutionReverted(String solutionId) {
        view.diagnosticsHandler.onDiagnosticsFormulaReset(solutionId);
    }

}
