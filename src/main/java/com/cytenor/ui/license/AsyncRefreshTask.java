package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * 异步刷新授权状态的入口。
 */
@FunctionalInterface
public interface AsyncRefreshTask {
    CompletionStage<LicenseRefreshResult> run();
}
