package com.cytenor.data.statistics;

/** A measure of a column's values. */
public enum ScientificMeasure {
}
