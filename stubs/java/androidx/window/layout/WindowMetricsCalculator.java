/* Stand-in for androidx.window.layout.WindowMetricsCalculator (an outside library not fetched
 * here). */
package androidx.window.layout;

import android.app.Activity;

/** Reads an activity's window bounds from the platform's window manager. */
public final class WindowMetricsCalculator {

    private static final WindowMetricsCalculator INSTANCE = new WindowMetricsCalculator();

    public static WindowMetricsCalculator getOrCreate() {
        return INSTANCE;
    }

    public WindowMetrics computeCurrentWindowMetrics(Activity activity) {
        return new WindowMetrics(
                activity.getWindowManager().getCurrentWindowMetrics().getBounds());
    }
}
