package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One of the four arcs of {@link RotatingArcCollection}. It starts at the ring's rotation plus its
 * index's quarter and sweeps the angle the collection gives it. Its own animation fades it in
 * while it rotates or finishes and out while it stops.
 */
class RotatingArc {

    private static final float QUARTER_DEGREES = 90f;

    private final int mIndex;
    private final Paint mPaint;
    private final float mStrokeWidthPx;

    private float mRotation;
    private float mSweepAngle;
    private float mRotateSpeed;
    private ValueAnimator mAlphaAnimator;

    RotatingArc(int index, float strokeWidthPx, int[] colors) {
        mIndex = index;
        mStrokeWidthPx = strokeWidthPx;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidthPx);
        mPaint.setColor(colors[index % colors.length]);
        mPaint.setAlpha(0);
    }

    /** Advances the rotation by the speed times the time since the last frame. */
    void update(long totalTimeMs, long deltaTimeMs) {
        mRotation = (mRotation + mRotateSpeed * deltaTimeMs / 1000f) % 360f;
    }

    void draw(Canvas canvas) {
        if (mSweepAngle <= 0 || mPaint.getAlpha() == 0) {
            return;
        }
        final float inset = mStrokeWidthPx / 2f;
        // drawArc's angle 0 is at 3 o'clock; -90 moves it to the top.
        canvas.drawArc(inset, inset, canvas.getWidth() - inset, canvas.getHeight() - inset,
                -90f + mRotation + mIndex * QUARTER_DEGREES, mSweepAngle, false, mPaint);
    }

    void setSweepAngle(float degrees) {
        mSweepAngle = degrees;
    }

    void setRotateSpeed(float degreesPerSecond) {
        mRotateSpeed = degreesPerSecond;
    }

    void stopCurrentAnimation() {
        AnimationUtils.ensureCanceled(mAlphaAnimator);
    }

    void startRotating(long durationMs) {
        animateAlpha(255, durationMs);
    }

    void stopRotating(long durationMs) {
        animateAlpha(0, durationMs);
    }

    void startFinishing(long durationMs) {
        animateAlpha(255, durationMs);
    }

    private void animateAlpha(int alpha, long durationMs) {
        stopCurrentAnimation();
        mAlphaAnimator = ValueAnimator.ofInt(mPaint.getAlpha(), alpha);
        AnimationUtils.animate(mAlphaAnimator,
                animation -> mPaint.setAlpha((int) animation.getAnimatedValue()), durationMs);
    }
}
