package com.google.android.settings.biometrics.face;

import android.content.Context;
import android.util.TypedValue;

/** Helpers shared by the face screens. */
public final class Utils {

    private Utils() {}

    /** Returns the given dp value in pixels at the context's display density. */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
