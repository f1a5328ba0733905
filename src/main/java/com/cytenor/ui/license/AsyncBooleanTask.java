package com.cytenor.ui.license;

import java.util.concurrent.CompletionStage;

/**
 * 返回布尔结果的异步任务。
 */
@FunctionalInterface
public interface AsyncBooleanTask {
    CompletionStage<Boolean> run();
}
