/* Stand-in for SystemUI's ScreenSizeFoldProvider (an outside library not fetched here). */
package com.android.systemui.unfold.compat;

import android.content.Context;
import android.content.res.Configuration;

import com.android.systemui.unfold.updates.FoldProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Tells the fold state from the screen size: folded while the smallest screen width is under
 * 600dp. A changed state reaches the callbacks before {@link #onConfigurationChange} returns.
 */
public class ScreenSizeFoldProvider implements FoldProvider {

    private static final int INNER_SCREEN_SMALLEST_WIDTH_DP = 600;

    private final List<FoldCallback> mCallbacks = new ArrayList<>();
    private Boolean mIsFolded;

    public ScreenSizeFoldProvider(Context context) {
    }

    @Override
    public void registerCallback(FoldCallback callback, Executor executor) {
        mCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(FoldCallback callback) {
        mCallbacks.remove(callback);
    }

    public void onConfigurationChange(Configuration newConfig) {
        final boolean isFolded = newConfig.smallestScreenWidthDp < INNER_SCREEN_SMALLEST_WIDTH_DP;
        if (mIsFolded != null && mIsFolded == isFolded) {
            return;
        }
        mIsFolded = isFolded;
        for (FoldCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onFoldUpdated(isFolded);
        }
    }
}
