package com.cytenor.expression;

/** A node of a parsed formula. */
public sealed interface Expression permits ConstantExpression, VariableExpression, NamedConstantExpression,
        UnaryExpression, BinaryExpression, FunctionExpression, HistoryFunctionExpression {

    /** Text in the parser's own syntax that parses back to an equal tree. */
    String toInputText();

    /** One deterministic text per structure. */
    default String canonicalFormula() {
        // Gives the same text as toInputText unless an implementation overrides it.
        return toInputText();
    }
}
