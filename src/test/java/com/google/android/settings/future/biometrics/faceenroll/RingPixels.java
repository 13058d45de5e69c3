package com.google.android.settings.future.biometrics.faceenroll;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.google.android.settings.biometrics.face.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.function.Consumer;

/** Draws a ring and reads its colours where the segments lie. */
final class RingPixels {

    private final int mSize;
    private final Consumer<Canvas> mPainter;

    RingPixels(Drawable drawable) {
        this(drawable.getBounds().width(), drawable::draw);
    }

    RingPixels(int size, Consumer<Canvas> painter) {
        mSize = size;
        mPainter = painter;
    }

    /** The colour at the middle of ring segment {@code index} (36 degrees each, from the top). */
    int segmentColor(int index) {
        return colorAt(index * 36 + 18);
    }

    /** The colour on the segment ring at the given angle, clockwise from the top. */
    int colorAt(float degrees) {
        return colorAt(degrees, Utils.dpToPx(RuntimeEnvironment.getApplication(), 26));
    }

    /** The colour at the given angle and inset from the edge. */
    int colorAt(float degrees, float insetPx) {
        final Bitmap bitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        mPainter.accept(new Canvas(bitmap));
        final double radius = mSize / 2.0 - insetPx;
        final double radians = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.round(mSize / 2.0 + radius * Math.sin(radians)),
                (int) Math.round(mSize / 2.0 - radius * Math.cos(radians)));
    }

    /** Whether two colours are alike, allowing for anti-aliasing. */
    static boolean alike(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40
                && Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 40;
    }

    /** Lets animations run for the given time, frame by frame. */
    static void run(long millis) {
        ShadowChoreographer.setPaused(true);
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }
}
