/*
 * The three states a grid cell can report: valid, missing or invalid.
 */
package com.cytenor.ui.grid;

public enum GridCellState {
    VALID,
    MISSING,
    INVALID
}
