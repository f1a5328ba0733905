/*
 * A variable reference, printed as its bare name without quoting.
 */
package com.cytenor.expression;

public record VariableExpression(String name) implements Expression {
    @Override
    public String toInputText() {
        return name;
    }
}
