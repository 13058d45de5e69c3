/*
 * A SurfaceView for the face preview that always measures to a fixed width and height taken from
 * integer resources, and scales its drawing by a density-corrected factor. The scale is computed
 * once from densityDpi relative to 420 and a float dimension resource. It is then applied on every
 * measure pass.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;

public class PreviewSurfaceView extends SurfaceView {

    private final float mScale;
    private final int mWidth;
    private final int mHeight;

    public PreviewSurfaceView(Context context) {
        this(context, null);
    }

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = mContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        TypedValue outValue = new TypedValue();
        // The scale resource is read as a float with references resolved. With densityDpi 560 and
        // a factor of 1.0, the scale becomes 560 / 420 × 1.0, about 1.33.
        resources.getValue(R.dimen.face_preview_scale, outValue, true /* resolveRefs */);

        // Compensate for device densities being different
        mScale = displayMetrics.densityDpi / 420.0f * outValue.getFloat();

        // Preview size comes from fixed integer resources
        mWidth = resources.getInteger(R.integer.face_preview_width);
        mHeight = resources.getInteger(R.integer.face_preview_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden below, so the view always reports mWidth by
        // mHeight. setScaleX and setScaleY change only how the view is drawn around its pivot, not
        // its layout size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setScaleX(mScale);
        setScaleY(mScale);

        Log.d("PreviewSurfaceView", "mScale: " + mScale + " width: " + mWidth + " height: " + mHeight);
        setMeasuredDimension(mWidth, mHeight);
    }
}
