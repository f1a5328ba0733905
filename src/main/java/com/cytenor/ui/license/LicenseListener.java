package com.cytenor.ui.license;

/**
 * Callback contract for {@link LicensePanel} actions.
 *
 * <p>This interface owns no state and makes no business decisions. Application code maps callbacks
 * to license dialogs, service status views, or purchase flows.</p>
 *
 * <p>Example: opening a license-key entry dialog from {@link #enterLicenseKeyRequested()}.</p>
 *
 * <p>How: callback methods have empty default bodies so users may override only the actions they
 * need.</p>
 *
 * <p>Exceptions: implementations may throw exceptions from their callback handlers.</p>
 */
public interface LicenseListener {

    /**
     * Noop listener used when the panel is only informational.
     *
     * <p>Example: show service status without providing purchase or license-entry callbacks.</p>
     *
     * <p>How: overrides no default callbacks, so every action becomes a no-op.</p>
     *
     * <p>Exceptions: none.</p>
     */
    LicenseListener NONE = new LicenseListener() {
    };

    /**
     * Called when the user requests service status details.
     *
     * <p>Example: opening a panel or dialog that shows polling and retry status.</p>
     *
     * <p>How: default no-op; implementations may consume the event and update UI state.</p>
     *
     * <p>Exceptions: implementation-specific callback failures propagate.</p>
     */
    default void serviceStatusRequested() {
    }

    /**
     * Called when the user requests a purchase or upgrade flow.
     *
     * <p>How: default no-op; implementations may start their own purchase UI.</p>
     *
     * <p>Exceptions: implementation-specific callback failures propagate.</p>
     */
    default void buyProRequested() {
    }

    /**
     * Called when the user requests license-key entry.
     *
     * <p>Example: opening a modal text field for pasting a license key.</p>
     *
     * <p>How: default no-op; implementations coordinate with their application dialog lifecycle.</p>
     *
     * <p>Exceptions: implementation-specific callback failures propagate.</p>
     */
    default void enterLicenseKeyRequested() {
    }
}
