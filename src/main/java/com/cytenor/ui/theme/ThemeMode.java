package com.cytenor.ui.theme;

import java.util.Locale;

/** The appearance of the program; {@code SYSTEM} resolves to light, since no system appearance is read. */
public enum ThemeMode {
    SYSTEM,
    LIGHT,
    DARK;

    public String textKey() {
        // Keys follow constant names, so renaming a constant changes its key.
        return "theme." + name().toLowerCase(Locale.ROOT);
    }
}
