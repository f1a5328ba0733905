/*
 * Names the bundled sample projects, each tied to the shape its card draws and to text keys built
 * from its lower-cased name.
 */
package com.cytenor.ui.welcome;

import java.util.Locale;

/** A bundled example project, one per sample shape. */
public enum SampleProject {
    LINEAR(SampleShape.LINEAR),
    QUADRATIC(SampleShape.QUADRATIC),
    TWO_VARIABLES(SampleShape.TWO_VARIABLES),
    LOGISTIC(SampleShape.LOGISTIC),
    SINE(SampleShape.SINE);

    private final SampleShape shape;

    SampleProject(SampleShape shape) {
        this.shape = shape;
    }

    /**
     * TWO_VARIABLES gives sample.two_variables.title, with the underscore kept.
     */
    public String titleKey() {
        return "sample." + name().toLowerCase(Locale.ROOT) + ".title";
    }

    public String descriptionKey() {
        return "sample." + name().toLowerCase(Locale.ROOT) + ".description";
    }

    public SampleShape shape() {
        return shape;
    }
}
