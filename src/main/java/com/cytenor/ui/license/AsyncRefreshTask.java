package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * Entry point for refreshing the license status asynchronously.
 */
@FunctionalInterface
public interface AsyncRefreshTask {
    CompletionStage<LicenseRefreshResult> run();
}
