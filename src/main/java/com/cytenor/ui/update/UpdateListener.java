package com.cytenor.ui.update;

/** Action callbacks from {@link UpdateBanner}. Each method is a request; the embedding
 * application decides what to do with it. */
public interface UpdateListener {
   /** Called when the download action is chosen. */
   default void downloadRequested() {}

   /** Called when the skip-this-version action is chosen. */
   default void skipVersionRequested() {}

   /** Called when the dismiss action is chosen. */
   default void dismissRequested() {}

   /** Listener that ignores every action. */
   UpdateListener NO_OP = new UpdateListener() {};
}
