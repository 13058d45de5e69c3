/*
 * Draws a padded scrim drawable over the face preview on each draw call and fades its alpha
 * between 0 and 255 as enrollment events arrive. Position problems and lost detection fade it in,
 * and an acquired user fades it out. Stages 1 and 2 force it in and freeze it until another stage
 * arrives. The animator only updates mAlpha, and onDraw reads that value whenever the host
 * drawable draws.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.settings.biometrics.face.Utils;

public class PreviewScrimController implements TrafficLightDrawable.Listener {

    private final Drawable mScrimDrawable;
    private final int mPaddingPx;
    private ValueAnimator mAnimator;

    private boolean mIsStatic = false;
    private boolean mIsVisible = false;
    private float mAlpha = 0;

    private final ValueAnimator.AnimatorUpdateListener mUpdateListener
            = animation -> mAlpha = (float) animation.getAnimatedValue();

    PreviewScrimController(Context context, int paddingDp) {
        mScrimDrawable = context.getDrawable(R.drawable.face_enroll_scrim);
        // Padding is converted from dp once; onDraw insets the scrim by it on all four sides.
        mPaddingPx = (int) Utils.dpToPx(context, paddingDp);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int right = width - mPaddingPx;
        int bottom = height - mPaddingPx;
        Rect bounds = mScrimDrawable.getBounds();
        // Bounds are reset only when the canvas size changes. For example, a 1000 by 800 canvas
        // with 24 px padding gives (24, 24, 976, 776).
        if (bounds.left != mPaddingPx
                || bounds.top != mPaddingPx
                || bounds.right != right
                || bounds.bottom != bottom) {
            mScrimDrawable.setBounds(mPaddingPx, mPaddingPx, right, bottom);
        }
        // mAlpha runs from 0 to 255, which matches the Drawable alpha range once truncated to an
        // int.
        mScrimDrawable.setAlpha((int) mAlpha);
        mScrimDrawable.draw(canvas);
    }

    @Override
    public void onAnimationUpdate(long totalTimeMs, long deltaTimeMs) {

    }

    @Override
    public void onStageChanged(int oldStage, int newStage) {
        // Stages 1 and 2 keep the scrim shown
        if (newStage == 1
                || newStage == 2) {
            // updateScrim must run before mIsStatic is set, because it ignores calls while static.
            // Later stages release the freeze without changing visibility.
            updateScrim(true);
            mIsStatic = true;
        } else {
            mIsStatic = false;
        }
    }

    @Override
    public void onUserAcquired(int yIndex) {
        updateScrim(false);
    }

    @Override
    public void onUserNotDetected() {
        updateScrim(true);
    }

    @Override
    public void onUserTooHigh() {
        updateScrim(true);
    }

    @Override
    public void onUserTooLow() {
        updateScrim(true);
    }

    @Override
    public void onUserTooLeft() {
        updateScrim(true);
    }

    @Override
    public void onUserTooRight() {
        updateScrim(true);
    }

    private void updateScrim(boolean visible) {
        // mIsVisible tracks the target, not the current alpha, so repeated events with the same
        // target start no new animation. Any call is ignored while static.
        if (!mIsStatic && mIsVisible != visible) {
            mIsVisible = visible;
            AnimationUtils.ensureCanceled(mAnimator);
            // The fade starts from the current alpha, so reversing mid-fade continues smoothly
            // instead of jumping to 0 or 255.
            mAnimator = ValueAnimator.ofFloat(mAlpha, visible ? 255 : 0);
            AnimationUtils.animate(mAnimator, mUpdateListener);
        }
    }
}
