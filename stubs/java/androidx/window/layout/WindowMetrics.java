/* Stand-in for androidx.window.layout.WindowMetrics (an outside library not fetched here). */
package androidx.window.layout;

import android.graphics.Rect;

/** The bounds of a window. */
public final class WindowMetrics {

    private final Rect mBounds;

    WindowMetrics(Rect bounds) {
        mBounds = bounds;
    }

    public Rect getBounds() {
        return new Rect(mBounds);
    }
}
