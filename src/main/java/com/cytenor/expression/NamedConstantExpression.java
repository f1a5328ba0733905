/*
 * A named constant such as pi or e, printed as its name.
 */
package com.cytenor.expression;

public record NamedConstantExpression(String name) implements Expression {
    @Override
    public String toInputText() {
        return name;
    }
}
