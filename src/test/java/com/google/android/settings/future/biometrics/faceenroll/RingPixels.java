package com.google.android.settings.future.biometrics.faceenroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.settings.biometrics.face.Utils;

import org.robolectric.RuntimeEnvironment;

/** Draws the ring drawable and reads its colours where the segments lie. */
final class RingPixels {

    private final Drawable mDrawable;

    RingPixels(Drawable drawable) {
        mDrawable = drawable;
    }

    /** The colour at the middle of ring segment {@code index} (36 degrees each, from the top). */
    int segmentColor(int index) {
        return colorAt(index * 36 + 18, Utils.dpToPx(RuntimeEnvironment.getApplication(), 26));
    }

    /** The colour at the given angle (clockwise from the top) and inset from the edge. */
    int colorAt(float degrees, float insetPx) {
        final int size = mDrawable.getBounds().width();
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        mDrawable.draw(new Canvas(bitmap));
        final double radius = size / 2.0 - insetPx;
        final double radians = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.round(size / 2.0 + radius * Math.sin(radians)),
                (int) Math.round(size / 2.0 - radius * Math.cos(radians)));
    }
}
