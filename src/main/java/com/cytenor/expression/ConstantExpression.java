/*
 * A numeric literal; its text drops a trailing ".0", so 2.0 prints 2 but 1.0E10 stays.
 */
package com.cytenor.expression;

public record ConstantExpression(double value) implements Expression {
    @Override
    public String toInputText() {
        String text = Double.toString(value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
