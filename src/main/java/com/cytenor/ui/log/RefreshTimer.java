package com.cytenor.ui.log;

import java.util.Objects;

import javafx.animation.AnimationTimer;

/**
 * JavaFX animation timer that throttles live log refresh work on the FX thread.
 *
 * <p>This timer owns no log state. It asks its target {@link LogView} to refresh when at least
 * 100 ms have passed since the last refresh.</p>
 *
 * <p>How: JavaFX schedules {@link #handle(long)} on every animation pulse; the timer compares
 * elapsed time against {@code lastTickNanos + 100_000_000L} before triggering the next refresh.</p>
 *
 * <p>Exceptions: constructor throws {@link NullPointerException} when the target view is
 * {@code null}. {@link #handle(long)} calls {@link LogView#refreshLog()} on the owning view.</p>
 */
class RefreshTimer extends AnimationTimer {
    private final LogView view;

    /**
     * Creates the refresh timer for one log view.
     *
     * <p>Exceptions: throws {@link NullPointerException} when {@code view} is {@code null}.</p>
     *
     * @param view owning log view
     */
    RefreshTimer(final LogView view) {
        this.view = Objects.requireNonNull(view);
    }

    /**
     * Processes one JavaFX animation pulse and refreshes the view when the throttle allows it.
     *
     * <p>Examples: a pulse 40 ms after the previous refresh does nothing, while a later pulse at
     * least 100 ms after the previous refresh triggers {@code refreshLog()}.</p>
     *
     * <p>How: the method compares {@code now - view.lastTickNanos} against the threshold
     * {@code 1/10} of a second; on refresh it writes back the new timestamp before calling the view.</p>
     *
     * @param now current JavaFX animation timestamp in nanoseconds
     */
    @Override
    public void handle(final long now) {
        if ((now - this.view.lastTickNanos) >= 1_000_000_000L / 10) {
            this.view.lastTickNanos = now;
            this.view.refreshLog();
        }
    }
}
