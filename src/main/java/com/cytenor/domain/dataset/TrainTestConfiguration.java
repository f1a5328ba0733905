/*
 * A split mode with its training fraction and fixed training-row count.
 */
package com.cytenor.domain.dataset;

public record TrainTestConfiguration(SplitMode mode, double trainingFraction, long fixedTrainingRows) {
}
