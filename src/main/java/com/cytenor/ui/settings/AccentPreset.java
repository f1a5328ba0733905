package com.cytenor.ui.settings;

import java.util.Locale;

/** The accent colour, applied as a style class on the scene root. */
public enum AccentPreset {
    INDIGO,
    TEAL;

    public String cssClass() {
        // Locale.ROOT makes the lower-casing the same in every locale, giving for example
        // accent-indigo.
        return "accent-" + name().toLowerCase(Locale.ROOT);
    }

    public String textKey() {
        return "settings.accent." + name().toLowerCase(Locale.ROOT);
    }
}
