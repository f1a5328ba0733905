package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * 异步 license 激活入口。
 */
@FunctionalInterface
public interface AsyncActivationTask {
    CompletionStage<LicenseActivationResult> run(String licenseText);
}
