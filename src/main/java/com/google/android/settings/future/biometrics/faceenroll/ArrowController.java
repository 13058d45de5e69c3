/*
 * Fades an up arrow and a down arrow between transparent and a visible color, and draws both as
 * triangles on a canvas. As a TrafficLightDrawable listener, it handles several callbacks.
 * onUserAcquired marks a vertical index complete and chooses the next state. The out-of-position
 * and not-detected callbacks reset to no arrows. Stage changes toggle whether onDraw paints
 * anything. updateState animates only the arrow whose visibility flips. Each animator writes its
 * color into that arrow's paint, which onDraw then uses with a path built lazily from the first
 * canvas it sees.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.google.android.settings.biometrics.face.Utils;

/**
 * Controls the rendering of the arrows that indicate to the user the next enroll position to
 * complete.
 *
 * <p>The arrows are drawn depending on the user's current position and the next enroll positions
 * that need to be acquired.
 */
public class ArrowController implements TrafficLightDrawable.Listener {
    private static final String TAG = "FaceEnroll/ArrowController";
    private static final int ARROW_HEIGHT_DP = 12;
    private static final int ARROW_TRIANGLE_BASE_SIZE_DP = 16;
    private static final int ARROW_PATH_CORNER_RADIUS_DP = 2;
    /**
     * With STATE_UP or STATE_DOWN, exactly one arrow fades to the visible color; with STATE_NONE,
     * both fade to transparent.
     */
    static final int STATE_NONE = 0;
    static final int STATE_UP = 1;
    static final int STATE_DOWN = 2;
    /**
     * Also the starting value of mLastKnownYIndex, so a -1 acquire before any valid one fails the
     * range check.
     */
    private static final int LAST_KNOWN_YINDEX_UNDEFINED = -1;

    private final Paint mArrowUpPaint;
    private final ValueAnimator.AnimatorUpdateListener mArrowUpColorUpdateListener;
    private final Paint mArrowDownPaint;
    private final ValueAnimator.AnimatorUpdateListener mArrowDownColorUpdateListener;

    private final float mArrowHeightPx;
    private final float mHalfArrowWidthPx;
    private final int mNumYPositions;
    private final int mVisibleColor;
    /**
     * One flag per vertical position, sized by numYPositions; the shown code only ever sets
     * entries to true.
     */
    private final boolean[] mYIndexCompletion;

    private final float mVerticalPaddingPx;

    /**
     * The current state of the arrows, i.e. which arrows, if any show be shown in this instance.
     */
    private int mState = STATE_NONE;

    /**
     * Set by onStageChanged; when true, onDraw skips painting, but color animations still update
     * the paints.
     */
    private boolean mIsArrowHidden;

    /**
     * Saves the last valid yIndex. It is used in place of the yIndex when an acquire reports
     * {@link #LAST_KNOWN_YINDEX_UNDEFINED}.
     */
    private int mLastKnownYIndex = LAST_KNOWN_YINDEX_UNDEFINED;

    /**
     * Built on the first draw from that canvas's size and then cached, so a later size change does
     * not move the arrows.
     */
    private Path mArrowUpPath;
    private Path mArrowDownPath;

    /**
     * Kept so that a new fade can cancel the one still running on the same paint.
     */
    private ValueAnimator mArrowUpColorAnimator;
    private ValueAnimator mArrowDownColorAnimator;

    /**
     * verticalPaddingDp sets how far each arrow tip sits from the top or bottom edge, and
     * numYPositions bounds the valid y indices.
     */
    public ArrowController(Context context, int verticalPaddingDp, int numYPositions) {
        mArrowHeightPx = Utils.dpToPx(context, ARROW_HEIGHT_DP);
        mHalfArrowWidthPx = Utils.dpToPx(context, ARROW_TRIANGLE_BASE_SIZE_DP) / 2.0f;
        mVerticalPaddingPx = Utils.dpToPx(context, verticalPaddingDp);
        mNumYPositions = numYPositions;
        mVisibleColor = context.getColor(R.color.face_enroll_arrow);

        mYIndexCompletion = new boolean[numYPositions];

        final float cornerRadius = Utils.dpToPx(context, ARROW_PATH_CORNER_RADIUS_DP);

        mArrowUpPaint = createArrowPaint(cornerRadius);
        mArrowUpColorUpdateListener = animation -> mArrowUpPaint.setColor(
                (int) animation.getAnimatedValue());

        mArrowDownPaint = createArrowPaint(cornerRadius);
        mArrowDownColorUpdateListener = animation -> mArrowDownPaint.setColor(
                (int) animation.getAnimatedValue());
    }

    /**
     * Starts transparent, so no arrow shows until updateState fades one in.
     */
    private static Paint createArrowPaint(float cornerRadius) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Combined with FILL_AND_STROKE and the corner effect, this stroke rounds the triangle's
        // points.
        paint.setStrokeWidth(6.0f);

        return paint;
    }

    int getState() {
        return mState;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsArrowHidden) {
            return;
        }

        canvas.drawPath(getArrowUpPath(canvas), mArrowUpPaint);
        canvas.drawPath(getArrowDownPath(canvas), mArrowDownPaint);
    }

    private Path getArrowUpPath(Canvas canvas) {
        if (mArrowUpPath == null) {

            // The tip sits at the horizontal center, and the base lies mArrowHeightPx lower, so
            // the arrow points up. For example, at one px per dp on a 400px-wide canvas, the tip
            // is at (200, pad) and the base corners are at (208, pad+12) and (192, pad+12).
            final float startX = canvas.getWidth() / 2.0f;
            final float startY = mVerticalPaddingPx;
            mArrowUpPath = createTriangularPath(
                    startX,
                    startY,
                    startX + mHalfArrowWidthPx,
                    startY + mArrowHeightPx,
                    startX - mHalfArrowWidthPx,
                    startY + mArrowHeightPx
            );
        }

        return mArrowUpPath;
    }

    private Path getArrowDownPath(Canvas canvas) {
        if (mArrowDownPath == null) {
            final float startX = canvas.getWidth() / 2.0f;
            // Mirrors the up arrow: the tip sits mVerticalPaddingPx above the bottom edge and the
            // base is mArrowHeightPx higher.
            final float startY = canvas.getHeight() - mVerticalPaddingPx;
            mArrowDownPath = createTriangularPath(
                    startX,
                    startY,
                    startX + mHalfArrowWidthPx,
                    startY - mArrowHeightPx,
                    startX - mHalfArrowWidthPx,
                    startY - mArrowHeightPx
            );
        }

        return mArrowDownPath;
    }

    private static Path createTriangularPath(float x1, float y1, float x2, float y2, float x3,
            float y3) {
        final Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        // Returns to the first vertex so the stroke covers all three sides.
        path.lineTo(x1, y1);
        return path;
    }

    @Override
    public void onStageChanged(int oldStage, int newStage) {
        // Stages 1 to 3 hide the arrows; any other stage shows them again.
        if (newStage == 1 || newStage == 2 || newStage == 3) {
            mIsArrowHidden = true;
        } else {
            mIsArrowHidden = false;
        }
    }

    @Override
    public void onUserNotDetected() {
        // Leaves the completion flags and mLastKnownYIndex untouched.
        updateState(STATE_NONE);
    }

    /**
     * Each out-of-position callback reuses the not-detected handling.
     */
    @Override
    public void onUserTooHigh() {
        onUserNotDetected();
    }

    @Override
    public void onUserTooLow() {
        onUserNotDetected();
    }

    @Override
    public void onUserTooLeft() {
        onUserNotDetected();
    }

    @Override
    public void onUserTooRight() {
        onUserNotDetected();
    }

    @Override
    public void onAnimationUpdate(long totalTimeMs, long deltaTimeMs) {
        // no-op
    }

    @Override
    public void onUserAcquired(int yIndex) {
        // A yIndex of -1 falls back to the last known yIndex.
        final int resolvedYIndex =
                yIndex == LAST_KNOWN_YINDEX_UNDEFINED ? mLastKnownYIndex : yIndex;
        // Rejects the index without changing any state, so neither the flags nor mLastKnownYIndex
        // are updated.
        if (resolvedYIndex < 0 || resolvedYIndex >= mNumYPositions) {
            Log.e(TAG, "Invalid yIndex: " + resolvedYIndex);
            return;
        }

        mYIndexCompletion[resolvedYIndex] = true;

        // Finds the first incomplete index: above the acquired one gives DOWN, below it gives UP,
        // and none gives NONE. For example, with flags [false, true, false], acquiring 2 marks
        // index 2, finds index 0 incomplete and picks UP.
        int newState = STATE_NONE;
        for (int i = 0; i < mYIndexCompletion.length; i++) {
            if (!mYIndexCompletion[i]) {
                newState = i >= resolvedYIndex ? STATE_DOWN : STATE_UP;

                break;
            }
        }

        updateState(newState);
        // Updated only after a valid acquire, so a later -1 reuses this index.
        mLastKnownYIndex = resolvedYIndex;
    }

    /**
     * Moving from UP to DOWN fades the up arrow out and the down arrow in, while UP to UP starts
     * no animation.
     */
    private void updateState(int newState) {
        final boolean currentArrowUpState = mState == STATE_UP;
        final boolean currentArrowDownState = mState == STATE_DOWN;
        final boolean newArrowUpState = newState == STATE_UP;
        final boolean newArrowDownState = newState == STATE_DOWN;

        if (currentArrowUpState != newArrowUpState) {
            animateArrowUpColor(newArrowUpState);
        }
        if (currentArrowDownState != newArrowDownState) {
            animateArrowDownColor(newArrowDownState);
        }
        mState = newState;
    }

    private void animateArrowUpColor(boolean active) {
        // Cancels first so the previous fade stops writing this paint before the new one starts.
        AnimationUtils.ensureCanceled(mArrowUpColorAnimator);
        mArrowUpColorAnimator = createArrowColorAnimator(mArrowUpPaint, active);
        AnimationUtils.animate(mArrowUpColorAnimator, mArrowUpColorUpdateListener);
    }

    private void animateArrowDownColor(boolean active) {
        AnimationUtils.ensureCanceled(mArrowDownColorAnimator);
        mArrowDownColorAnimator = createArrowColorAnimator(mArrowDownPaint, active);
        AnimationUtils.animate(mArrowDownColorAnimator, mArrowDownColorUpdateListener);
    }

    private ValueAnimator createArrowColorAnimator(Paint paint, boolean active) {
        final int newColor = active ? mVisibleColor : Color.TRANSPARENT;
        // Starts from the paint's current color, so an interrupted fade continues from where it
        // stopped instead of jumping.
        return ValueAnimator.ofArgb(paint.getColor(), newColor);
    }
}
