package com.cytenor.ui.prediction;

import com.cytenor.engine.api.search.SearchSolution;
import com.cytenor.ui.formula.FormulaEditor;

import java.util.List;
import java.util.Objects;

// ── Formula-editor listener ──────────────────────────────────────────────────

/// Forwards formula-editor actions to the page's actor.
class PredictionEventForwarder implements FormulaEditor.Listener {
	/// The owning view that capabilities delegate to.
	final PredictionView view;

	/// Binds the listener to the given owning view. Capability calls
	/// delegate to the view through `view.actor`.
	/// @param view the owning prediction view.
	PredictionEventForwarder(final PredictionView view) {
		Objects.requireNonNull(view);
		this.view = view;
	}

	/// Forwards a new equation-solution selection to the page's actor.
	@Override
	public void onSolutionsChanged(final List<SearchSolution> solutions) {
		view.actor.onPredictionSolutionsSelected(solutions);
	}

	/// Forwards a draft-formula edit on the given equation key.
	@Override
	public void onDraftChanged(final String key, final String draft) {
		view.actor.onPredictionFormulaDraftChanged(key, draft);
	}

	/// Forwards a reset of the given equation key's draft.
	@Override
	public void onSolutionReverted(final String key) {
		view.actor.onPredictionFormulaReset(key);
	}
}
