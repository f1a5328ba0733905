package com.cytenor.ui.prediction;

import java.util.Objects;

import javafx.scene.control.TableRow;

/// Visually marks result rows that contain at least one domain violation.
class PredictionRowCell extends TableRow<PredictionResultRow> {
	/// Creates a result row for the given owning view.
	/// @param view the owning prediction view.
	PredictionRowCell(final PredictionView view) {
		Objects.requireNonNull(view);
	}

	/// Applies the row-invalid pseudo class whenever an item is bound,
	/// marking rows that contain at least one domain violation so the
	/// stylesheet can flag them visually.
	/// @param item the row's domain object, or `null` for an empty row.
	/// @param empty whether the row is now empty.
	@Override
	protected void updateItem(final PredictionResultRow item, final boolean empty) {
		super.updateItem(item, empty);
		pseudoClassStateChanged(PredictionView.INVALID_ROW,
				!empty && item != null && item.predictions().values().stream()
						.anyMatch(prediction -> !prediction.successful()));
	}
}
