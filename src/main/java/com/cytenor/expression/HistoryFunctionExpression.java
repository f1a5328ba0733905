/*
 * Prints as id(source, parameter); the int becomes a constant, so 3 prints as 3, not 3.0.
 */
package com.cytenor.expression;

import java.util.List;

public record HistoryFunctionExpression(HistoryFunction function, Expression source, int parameter)
        implements Expression {
    @Override
    public String toInputText() {
        return Syntax.call(function.id(), List.of(source, new ConstantExpression(parameter)));
    }
}
