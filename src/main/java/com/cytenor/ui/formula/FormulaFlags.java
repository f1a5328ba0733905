/*
 * Holds one package-wide integer, starting at 1, read through current().
 */
package com.cytenor.ui.formula;

final class FormulaFlags {
    private static int flags = 1;

    private FormulaFlags() {
    }

    static int current() {
        return flags;
    }
}
