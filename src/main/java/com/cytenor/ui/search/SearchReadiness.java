package com.cytenor.ui.search;

import java.util.List;

/** Why a search cannot start yet; empty when it can. */
public record SearchReadiness(List<Issue> issues) {
    public SearchReadiness {
        // Copied, so the issues cannot change later; null entries throw.
        issues = List.copyOf(issues);
    }

    public record Issue(Section section, String message) {
    }

    public enum Section {
        DATASET,
        VARIABLES,
        OBJECTIVE,
        FUNCTIONS,
        DEFINITIONS,
        ADVANCED
    }
}
