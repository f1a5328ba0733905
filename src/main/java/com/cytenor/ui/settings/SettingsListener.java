package com.cytenor.ui.settings;

/**
 * UI interaction callbacks exposed by the Settings surface.
 */
public interface SettingsListener {

    /** Called when settings change. */
    default void onSettingsChanged(SettingsSnapshot snapshot) {
    }

    /** Called when a reset to defaults is requested. */
    default void onResetRequested() {
    }

    /** Requests opening the application data directory. */
    default void onOpenApplicationDataDirectory() {
    }

    /** Requests opening the current application log. */
    default void onOpenApplicationLog() {
    }

    /** Requests opening the application log directory. */
    default void onOpenLogDirectory() {
    }

    /** Requests a user-initiated update check. */
    default void onCheckForUpdates() {
    }

    SettingsListener NO_OP = new SettingsListener() {
    };
}
