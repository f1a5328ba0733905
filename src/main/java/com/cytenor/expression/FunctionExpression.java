/*
 * A call node; its arguments are held as an unmodifiable copy and printed comma-separated inside
 * name(...).
 */
package com.cytenor.expression;

import java.util.List;

public record FunctionExpression(String functionName, List<Expression> arguments) implements Expression {
    public FunctionExpression {
        arguments = List.copyOf(arguments);
    }

    @Override
    public String toInputText() {
        return Syntax.call(functionName, arguments);
    }
}
