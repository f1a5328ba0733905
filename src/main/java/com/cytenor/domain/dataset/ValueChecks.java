package com.cytenor.domain.dataset;

/**
 * How missing and invalid cells are stored as doubles: each as a NaN with its own payload,
 * so that neither equals a NaN that arithmetic produces.
 */
public final class ValueChecks {
    private static final long MISSING_BITS = 0x7ff8_0000_0000_0001L;
    private static final long INVALID_BITS = 0x7ff8_0000_0000_0002L;

    public static final double MISSING = Double.longBitsToDouble(MISSING_BITS);
    public static final double INVALID = Double.longBitsToDouble(INVALID_BITS);

    private ValueChecks() {
    }

    public static boolean isMissing(double value) {
        // Compares raw bits, since NaN never equals itself and doubleToLongBits folds every NaN
        // into one pattern.
        return Double.doubleToRawLongBits(value) == MISSING_BITS;
    }

    public static boolean isInvalid(double value) {
        return Double.doubleToRawLongBits(value) == INVALID_BITS;
    }
}
