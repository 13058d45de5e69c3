/* Stand-in for androidx.activity.OnBackPressedDispatcher (an outside library not fetched here). */
package androidx.activity;

import android.app.Activity;

import java.util.ArrayDeque;

/** Hands a back press to the most recently added enabled callback, else to the fallback. */
public final class OnBackPressedDispatcher {

    private final ArrayDeque<OnBackPressedCallback> mCallbacks = new ArrayDeque<>();
    private final Runnable mFallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        mFallback = fallback;
    }

    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        mCallbacks.addFirst(callback);
    }

    public void onBackPressed() {
        for (OnBackPressedCallback callback : mCallbacks) {
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        mFallback.run();
    }
}
