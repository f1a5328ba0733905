/*
 * Gives expression nodes a precedence for any node, plus the bracket and call text they print
 * with.
 */
package com.cytenor.expression;

import java.util.List;
import java.util.stream.Collectors;

/** Binding strengths and brackets of the input syntax. */
final class Syntax {
    static final int UNARY = 50;
    /**
     * Above every operator, so variables, names and calls never get brackets.
     */
    private static final int ATOM = 100;

    private Syntax() {
    }

    static int precedence(Expression expression) {
        if (expression instanceof BinaryExpression binary) {
            return binary.operator().precedence();
        }
        if (expression instanceof UnaryExpression
                || (expression instanceof ConstantExpression constant && constant.toInputText().startsWith("-"))) {
            return UNARY;
        }
        return ATOM;
    }

    static String bracket(Expression expression, boolean bracket) {
        return bracket ? "(" + expression.toInputText() + ")" : expression.toInputText();
    }

    static String call(String name, List<Expression> arguments) {
        return arguments.stream().map(Expression::toInputText).collect(Collectors.joining(", ", name + "(", ")"));
    }
}
