package com.cytenor.ui.search;

import com.cytenor.ui.util.Strings;

import java.util.ArrayList;
import java.util.List;

/** The search page: only the members the search classes call. */
public final class SearchView {
    private static Strings[] strings;

    final List<Runnable> pendingUpdates = new ArrayList<>();
    long lastFlushTime;

    /** Runs the queued updates in order and empties the queue. */
    void flushPendingUpdates() {
        // Copied first, so updates queued by a running update wait for the next flush instead of
        // changing the list being iterated.
        List<Runnable> updates = List.copyOf(pendingUpdates);
        pendingUpdates.clear();
        updates.forEach(Runnable::run);
    }

    static Strings[] sharedStrings() {
        return strings;
    }

    static Strings[] stringTables() {
        return strings;
    }

    static Strings[] loadStrings() {
        return strings;
    }
}
