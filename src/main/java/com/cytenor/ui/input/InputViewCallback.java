package com.cytenor.ui.input;

/** What the input page's handlers receive; they implement no method of it here. */
public interface InputViewCallback {
}
