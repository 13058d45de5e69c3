/* Stand-in for SystemUI's FoldProvider (an outside library not fetched here). */
package com.android.systemui.unfold.updates;

import java.util.concurrent.Executor;

/** Reports whether the device is folded. */
public interface FoldProvider {

    void registerCallback(FoldCallback callback, Executor executor);

    void unregisterCallback(FoldCallback callback);

    /** Hears each change of the fold state. */
    interface FoldCallback {
        void onFoldUpdated(boolean isFolded);
    }
}
