/*
 * Holds the listener the prediction classes act through, a pseudo-class for marking invalid rows,
 * and two package-level integers, one starting at 1 and one at 0.
 */
package com.cytenor.ui.prediction;

import java.util.Objects;

import javafx.css.PseudoClass;

/** The prediction page: only the members the prediction classes call. */
public final class PredictionView {
    static final PseudoClass INVALID_ROW = PseudoClass.getPseudoClass("invalid");

    private static int continueFlag = 1;
    private static int stopFlag;

    final PredictionListener actor;

    /**
     * A null listener is rejected here, so actor is never null.
     */
    public PredictionView(PredictionListener actor) {
        this.actor = Objects.requireNonNull(actor);
    }

    static int continueFlag() {
        return continueFlag;
    }

    static int stopFlag() {
        return stopFlag;
    }
}
