package com.cytenor.expression.export;

import com.cytenor.expression.Expression;

/** Writes an expression as editable source text that the parser reads back. */
public final class ExpressionExporter {
    public String exportSource(Expression expression) {
        // Same text as toInputText, with no further formatting.
        return expression.toInputText();
    }
}
