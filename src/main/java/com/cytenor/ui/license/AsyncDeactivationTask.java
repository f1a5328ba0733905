package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * 异步 license 解绑入口。
 */
@FunctionalInterface
public interface AsyncDeactivationTask {
    CompletionStage<LicenseDeactivationResult> run();
}
