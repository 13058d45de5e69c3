/* Stand-in for androidx.activity.OnBackPressedCallback (an outside library not fetched here). */
package androidx.activity;

/** A back handler that an {@link OnBackPressedDispatcher} runs while it is enabled. */
public abstract class OnBackPressedCallback {

    private final boolean mEnabled;

    public OnBackPressedCallback(boolean enabled) {
        mEnabled = enabled;
    }

    public final boolean isEnabled() {
        return mEnabled;
    }

    public abstract void handleOnBackPressed();
}
