package com.google.android.settings.biometrics.face.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Makes the "inverse cutout" drawn over the camera preview. */
public final class Cutout {

    private Cutout() {}

    /**
     * Returns a square bitmap of the given width in the screen's background colour, with a
     * transparent circle of {@code ringRadius} at its centre, so the preview shows only inside
     * the ring.
     */
    public static Bitmap createCutoutBitmap(Context context, int width, int ringRadius) {
        final Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final TypedArray a =
                context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        canvas.drawColor(a.getColor(0, Color.WHITE));
        a.recycle();

        final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(width / 2f, width / 2f, ringRadius, clear);
        return bitmap;
    }
}
