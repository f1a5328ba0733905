package com.cytenor.ui.log;

/** The log page: only the members its refresh timer calls; its record list is not in this module. */
public final class LogView {
    long lastTickNanos;

    /**
     * Has an empty body, so calling it changes nothing.
     */
    void refreshLog() {
    }
}
