package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * Asynchronous task that yields a boolean result.
 */
@FunctionalInterface
public interface AsyncBooleanTask {
    CompletionStage<Boolean> run();
}
