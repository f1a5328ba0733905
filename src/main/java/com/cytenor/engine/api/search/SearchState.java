/*
 * The states a search can report; this enum defines no transitions.
 */
package com.cytenor.engine.api.search;

public enum SearchState {
    IDLE,
    VALIDATING,
    STARTING,
    RUNNING,
    STOPPING,
    COMPLETED,
    FAILED
}
