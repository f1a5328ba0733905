package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * Entry point for asynchronous license deactivation.
 */
@FunctionalInterface
public interface AsyncDeactivationTask {
    CompletionStage<LicenseDeactivationResult> run();
}
