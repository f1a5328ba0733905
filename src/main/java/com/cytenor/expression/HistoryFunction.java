package com.cytenor.expression;

/** A function over earlier rows of a series, such as a lag. */
public record HistoryFunction(String id) {
}
