package com.cytenor.ui.prediction;

import java.util.Objects;

import javafx.util.StringConverter;

/// Presentation-only converter for editable feature-name boxes.
class PredictionVariableConverter extends StringConverter<PredictionVariable> {
	/// Creates the converter for the given owning view.
	/// @param view the owning prediction view.
	PredictionVariableConverter(final PredictionView view) {
		Objects.requireNonNull(view);
	}

	/// Renders the variable's display name, or an empty string for `null`.
	@Override
	public String toString(final PredictionVariable variable) {
		return variable == null ? "" : variable.displayName();
	}

	/// Text is never converted back into a variable.
	/// @return always `null`.
	@Override
	public PredictionVariable fromString(final String value) {
		return null;
	}
}
