package com.cytenor.ui.search;

/** Compact number text for typeset formulas. */
final class NumberFormatter {
    private NumberFormatter() {
    }

    static String format(double value) {
        // Delegates so typeset numbers match MathExpressionView's formatting.
        return MathExpressionView.formatNumber(value);
    }
}
