package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * Entry point for asynchronous license activation.
 */
@FunctionalInterface
public interface AsyncActivationTask {
    CompletionStage<LicenseActivationResult> run(String licenseText);
}
