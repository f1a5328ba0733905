/*
 * JavaFX frame callback that flushes a SearchView's pending updates, throttled by a frame time
 * kept on the view.
 */
package com.cytenor.ui.search;

import java.util.Objects;

import javafx.animation.AnimationTimer;

	class RefreshTimer extends AnimationTimer {

	    final SearchView view;

		RefreshTimer(SearchView view) {
			super();
			this.view = Objects.requireNonNull(view);
		}

		// Flushes pending updates at most once every 125 ms.
		@Override
		public void handle(long now) {
			if (view.pendingUpdates.isEmpty()) {
				return;
			}
			// A zero lastFlushTime counts as never flushed, so the first pending batch flushes at
			// once.
			if (view.lastFlushTime == 0 || now - view.lastFlushTime >= 125_000_000) {
				view.lastFlushTime = now;
				view.flushPendingUpdates();
			}
		}


	}
