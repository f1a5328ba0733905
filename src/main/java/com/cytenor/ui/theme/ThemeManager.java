/*
 * Keeps the chosen theme mode in an observable property and mirrors it, with an optional accent
 * class, onto the scene root's style classes. Changes made before setScene are stored and applied
 * once the scene arrives, since apply returns early without a scene. The read-only property views
 * let others observe the mode and the indicator without setting them.
 */
package com.cytenor.ui.theme;

import java.util.Objects;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.Scene;

/**
 * Holds the theme mode and accent class and applies them to its scene as style classes on the
 * root, over the theme stylesheet. The indicator is on while the mode follows the system.
 */
public final class ThemeManager {
    private static final String LIGHT_CLASS = "theme-light";
    private static final String DARK_CLASS = "theme-dark";

    private final ThemeMode preferences;
    private final ReadOnlyObjectWrapper<ThemeMode> themeMode;
    private final ReadOnlyBooleanWrapper indicator = new ReadOnlyBooleanWrapper();
    private String accentClass;
    private Scene scene;

    public ThemeManager(ThemeMode preferences) {
        this.preferences = Objects.requireNonNull(preferences);
        themeMode = new ReadOnlyObjectWrapper<>(preferences);
        // The binding keeps the indicator in step with every later mode change, so it is never set
        // directly.
        indicator.bind(themeMode.isEqualTo(ThemeMode.SYSTEM));
    }

    /** Applies the theme to this scene from now on. */
    public void setScene(Scene scene) {
        this.scene = Objects.requireNonNull(scene);
        // Loads theme.css as a resource beside this class; if the file is missing, a
        // NullPointerException is thrown here.
        scene.getStylesheets().add(Objects.requireNonNull(ThemeManager.class.getResource("theme.css")).toExternalForm());
        apply();
    }

    /**
     * The mode given at construction; setThemeMode leaves it unchanged.
     */
    public ThemeMode preferences() {
        return preferences;
    }

    public ThemeMode getThemeMode() {
        return themeMode.get();
    }

    public void setThemeMode(ThemeMode mode) {
        themeMode.set(Objects.requireNonNull(mode));
        apply();
    }

    public ReadOnlyObjectProperty<ThemeMode> themeModeProperty() {
        return themeMode.getReadOnlyProperty();
    }

    public boolean isIndicatorOn() {
        return indicator.get();
    }

    public ReadOnlyBooleanProperty indicatorProperty() {
        return indicator.getReadOnlyProperty();
    }

    public void setAccentClass(String cssClass) {
        // The old accent must be removed first because apply only adds an accent and never removes
        // one; without a scene, only the field changes.
        if (scene != null && accentClass != null) {
            scene.getRoot().getStyleClass().remove(accentClass);
        }
        accentClass = Objects.requireNonNull(cssClass);
        apply();
    }

    private void apply() {
        if (scene == null) {
            return;
        }
        var styleClasses = scene.getRoot().getStyleClass();
        // Clearing both theme classes first leaves exactly one on the root; SYSTEM and LIGHT both
        // map to the light class.
        styleClasses.removeAll(LIGHT_CLASS, DARK_CLASS);
        styleClasses.add(getThemeMode() == ThemeMode.DARK ? DARK_CLASS : LIGHT_CLASS);
        // The contains check keeps repeated apply calls from adding the accent twice.
        if (accentClass != null && !styleClasses.contains(accentClass)) {
            styleClasses.add(accentClass);
        }
    }
}
