/*
 * Operators with printed symbol and binding strength; higher binds tighter, POWER 60 above unary
 * 50, MODULO level with MULTIPLY.
 */
package com.cytenor.expression;

public enum BinaryOperator {
    ADD("+", 10),
    SUBTRACT("-", 10),
    MULTIPLY("*", 20),
    DIVIDE("/", 20),
    POWER("^", 60),
    MODULO("%", 20);

    private final String symbol;
    private final int precedence;

    BinaryOperator(String symbol, int precedence) {
        this.symbol = symbol;
        this.precedence = precedence;
    }

    public String symbol() {
        return symbol;
    }

    public int precedence() {
        return precedence;
    }
}
