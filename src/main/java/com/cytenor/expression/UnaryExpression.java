/*
 * Prints minus then operand, bracketing constants so -(2) re-parses as a negation, not the literal
 * -2.
 */
package com.cytenor.expression;

public record UnaryExpression(UnaryOperator operator, Expression operand) implements Expression {
    @Override
    public String toInputText() {
        boolean bracket = operand instanceof ConstantExpression || Syntax.precedence(operand) < Syntax.UNARY;
        return operator.symbol() + Syntax.bracket(operand, bracket);
    }
}
