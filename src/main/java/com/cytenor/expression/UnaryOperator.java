/*
 * Unary operators with their printed symbol; negation is the only one.
 */
package com.cytenor.expression;

public enum UnaryOperator {
    NEGATE("-");

    private final String symbol;

    UnaryOperator(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return symbol;
    }
}
