package com.cytenor.ui.feedback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/** Sends feedback text; the application hands in the real one. */
@FunctionalInterface
public interface FeedbackSubmitter {
    /**
     * Completes at once without sending anything.
     */
    FeedbackSubmitter NO_OP = feedback -> CompletableFuture.completedFuture(null);

    CompletionStage<Void> onSubmitFeedback(String feedback);
}
