/*
 * Prints operands around a spaced symbol, bracketing one only where its binding would regroup on
 * re-parse.
 */
package com.cytenor.expression;

public record BinaryExpression(BinaryOperator operator, Expression left, Expression right) implements Expression {
    @Override
    public String toInputText() {
        int precedence = operator.precedence();
        boolean rightAssociative = operator == BinaryOperator.POWER;
        int leftPrecedence = Syntax.precedence(left);
        int rightPrecedence = Syntax.precedence(right);
        boolean bracketLeft = leftPrecedence < precedence || (rightAssociative && leftPrecedence == precedence);
        // So a - (b - c) and (a ^ b) ^ c keep brackets, as does (-x) ^ 2.
        boolean bracketRight = rightPrecedence < precedence || (!rightAssociative && rightPrecedence == precedence);
        return Syntax.bracket(left, bracketLeft) + " " + operator.symbol() + " " + Syntax.bracket(right, bracketRight);
    }
}
