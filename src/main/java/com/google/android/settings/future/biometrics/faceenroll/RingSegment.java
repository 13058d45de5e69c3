/*
 * Draws one arc segment of the face-enroll progress ring and animates its colors and how far it is
 * filled. The segment's sweep is split into three consecutive portions by two movable boundary
 * angles, and each portion is drawn either idle or enrolled. animateToIdle, animateToEnrolled,
 * animateToError and startFinishing pick target colors that animatePaintColors fades the three
 * paints toward. animateToEnrolled also starts one of four fill animations that move the
 * boundaries. draw reads the current boundaries, states and paint colors each frame.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.settings.biometrics.face.Utils;

public class RingSegment {
    /**
     * Segment-wide color state, separate from the per-portion states; starting idle makes a first
     * animateToIdle a no-op.
     */
    private int mAnimationState = STATE_IDLE;
    private static final String TAG = "FaceEnroll/RingSegment";
    private static final int STATE_IDLE = 0;
    private static final int STATE_ENROLLED = 1;
    private static final int STATE_ERROR_HIGHLIGHT = 2;
    private static final int STATE_ERROR_NO_HIGHLIGHT = 3;
    private static final long FILL_PROGRESS_DURATION_MS = 200L;
    private final float mStartAngle;
    private final float mSweepAngle;
    private final float mEndAngle;
    private final float mTickIntervalAngle;
    private final float mTickMarginAngle;
    private final Paint mPaintTick;
    private final int mColorTick;
    private final int mColorIdle;
    private final int mColorEnrolled;
    private final int mColorErrorHighlight;
    private final int mColorErrorNoHighlight;
    private ValueAnimator mTickColorAnimator;
    private final ValueAnimator.AnimatorUpdateListener mTickColorUpdateListener;
    private final Paint mPaintFilled;
    private ValueAnimator mFilledColorAnimator;
    private final ValueAnimator.AnimatorUpdateListener mFilledColorUpdateListener;
    private final Paint mPaintUnfilled;
    private ValueAnimator mUnfilledColorAnimator;
    private final ValueAnimator.AnimatorUpdateListener mUnfilledColorUpdateListener;
    /**
     * Boundaries between the three portions: portion 0 runs from mStartAngle to [0], portion 1
     * from [0] to [1], and portion 2 from [1] to mEndAngle.
     */
    private final float[] mPortionAngles;
    /**
     * One state per portion; the shown code only ever stores STATE_IDLE or STATE_ENROLLED here.
     */
    private final int[] mPortionStates;
    private final Animator.AnimatorListener mFillProgressListener;
    private final ValueAnimator.AnimatorUpdateListener mFirstAngleUpdateListener;
    private final ValueAnimator.AnimatorUpdateListener mSecondAngleUpdateListener;
    private final int mPaddingPx;
    /**
     * Set when a clockwise, counterclockwise or outward fill starts and cleared by
     * mFillProgressListener when it ends; while set, further animated fills are ignored.
     */
    boolean mIsAnimatingFillProgress = false;
    private boolean mIsPreviouslyEnrolled = false;
    private boolean mIsFinishing = false;


    RingSegment(Context context, int pad, float startAngle, float sweepAngle, int tickCount)
    {
        this.mPaddingPx = pad;
        this.mStartAngle = startAngle;
        this.mSweepAngle = sweepAngle;
        this.mEndAngle = (this.mStartAngle + this.mSweepAngle);
        // For example, a sweep of 90 with 10 ticks gives a 9 degree interval and a margin of (9 -
        // 0.5) / 2 = 4.25, so each 0.5 degree tick sits at the middle of its interval.
        this.mTickIntervalAngle = (this.mSweepAngle / tickCount);
        this.mTickMarginAngle = ((this.mTickIntervalAngle - 0.5F) / 2.0F);
        this.mColorIdle = context.getColor(R.color.face_enroll_ring_not_acquired);
        this.mColorEnrolled = context.getColor(R.color.face_enroll_ring_enrolled);
        this.mColorErrorHighlight = context.getColor(R.color.face_enroll_ring_error_highlight);
        this.mColorErrorNoHighlight = context.getColor(R.color.face_enroll_ring_error_no_highlight);
        this.mColorTick = context.getColor(R.color.face_enroll_ring_tick);

        float strokeWidth = Utils.dpToPx(context, 8);
        this.mPaintFilled = createPaint(this.mColorEnrolled, strokeWidth);
        this.mFilledColorUpdateListener = animation -> mPaintFilled.setColor((Integer)animation.getAnimatedValue());

        this.mPaintUnfilled = createPaint(this.mColorIdle, strokeWidth);
        this.mUnfilledColorUpdateListener = animation -> mPaintUnfilled.setColor((Integer)animation.getAnimatedValue());
        this.mPaintTick = createPaint(this.mColorTick, strokeWidth);
        this.mTickColorUpdateListener = animation -> mPaintTick.setColor((Integer)animation.getAnimatedValue());

        // Both boundaries start at the end angle, so portion 0 spans the whole sweep and portions
        // 1 and 2 are empty.
        this.mPortionAngles = new float[]{this.mEndAngle, this.mEndAngle};
        this.mPortionStates = new int[] { STATE_IDLE, STATE_IDLE, STATE_IDLE };
        this.mFillProgressListener = new AnimatorListenerAdapter()
        {
            public void onAnimationEnd(Animator animation)
            {
                mIsAnimatingFillProgress = false;
            }
        };
        // These listeners write boundaries in place, so the next draw picks up the animated value
        // without further calls.
        this.mFirstAngleUpdateListener = animation -> mPortionAngles[0] = (float)animation.getAnimatedValue();
        this.mSecondAngleUpdateListener = animation -> mPortionAngles[1] = (float)animation.getAnimatedValue();
    }

    private static Paint createPaint(int color,float strokeWidth)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    boolean isPreviouslyEnrolled()
    {
        return this.mIsPreviouslyEnrolled;
    }

    void draw(Canvas canvas) {
        canvas.save();
        // Canvas arc angles run clockwise from three o'clock; rotating by -90 makes angle 0 point
        // to the top of the view.
        canvas.rotate(-90.0F, canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F);
        int index;
        // Unfilled portions first so filled portions are drawn on top of them.
        for (index = 0; index < this.mPortionStates.length; index++) {
            if (this.mPortionStates[index] != STATE_ENROLLED) {
                drawPortion(canvas, index);
            }
        }
        for (index = 0; index < this.mPortionStates.length; index++) {
            if (this.mPortionStates[index] == STATE_ENROLLED) {
                drawPortion(canvas, index);
            }
        }
        float tickAngle = this.mStartAngle + this.mTickMarginAngle;
        int i = 0;
        while (i < this.mPortionStates.length) {
            // tickAngle carries over from one portion to the next, so the tick spacing stays even
            // across portion boundaries; ticks are counted in every portion but drawn only in
            // enrolled ones.
            while (tickAngle < getPortionEndAngle(i)) {
                if (this.mPortionStates[i] == STATE_ENROLLED) {
                    drawArc(canvas, tickAngle, 0.5F, this.mPaintTick);
                }
                tickAngle += this.mTickIntervalAngle;
            }
            i++;
        }
        canvas.restore();
    }
    
    private void drawPortion(Canvas canvas, int index) {
        float start = getPortionStartAngle(index);
        // Empty trailing portions begin at mEndAngle and are skipped entirely.
        if (start >= this.mEndAngle) {
            return;
        }
        int state = this.mPortionStates[index];
        Paint paint = getPaintForState(state);
        // A null paint means a state with no drawing style, so the portion is left undrawn.
        if (paint == null) {
            return;
        }
        float endAngle = getPortionEndAngle(index);
        float margin;
        // Enrolled portions are widened by the tick margin on both sides. For example, start 10,
        // end 40 and margin 4.25 give an arc from 5.75 sweeping 38.5, so the fill reaches over the
        // neighbouring edge. It is drawn last, over the unfilled color.
        if (state == STATE_ENROLLED) {
            margin = this.mTickMarginAngle;
        } else {
            margin = 0.0F;
        }
        float newStart = start - margin;
        float sweep = endAngle - start + margin * 2.0F;
        drawArc(canvas, newStart, sweep, paint);
    }
    
    private void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint paint) {
        // The oval is inset by mPaddingPx on every side, and useCenter is false, so only the
        // stroked arc is drawn.
        canvas.drawArc(
                this.mPaddingPx, 
                this.mPaddingPx, 
                canvas.getWidth() - this.mPaddingPx, 
                canvas.getHeight() - this.mPaddingPx, 
                startAngle, 
                sweepAngle, 
                false, 
                paint
        );
    }

    private float getPortionStartAngle(int index) {
        if (index > 0) {
            return this.mPortionAngles[index - 1];
        }
        return this.mStartAngle;
    }

    private float getPortionEndAngle(int index) {
        if (index < this.mPortionAngles.length) {
            return this.mPortionAngles[index];
        }
        return this.mEndAngle;
    }

    void animateToIdle() {
        if (this.mAnimationState == STATE_IDLE) {
            return;
        }
        this.mAnimationState = STATE_IDLE;
        animatePaintColors();
    }

    /**
     * mIsPreviouslyEnrolled is set before anything else and is never cleared in this class. Colors
     * are retargeted first, then the fill type chooses how the portions grow.
     */
    void animateToEnrolled(int type) {
        if (this.mAnimationState == STATE_ENROLLED) {
            return;
        }
        this.mAnimationState = STATE_ENROLLED;
        this.mIsPreviouslyEnrolled = true;
        animatePaintColors();
        animateFillProgress(type);
    }

    /**
     * Only the paint colors change; the portion boundaries and states are kept, so the ring shows
     * the error color over its current fill layout.
     */
    void animateToError(boolean highlight) {
        int state = highlight ? STATE_ERROR_HIGHLIGHT : STATE_ERROR_NO_HIGHLIGHT;
        if (this.mAnimationState == state) {
            return;
        }
        this.mAnimationState = state;
        animatePaintColors();
    }

    /**
     * Once set, mIsFinishing is never reset here, so later state changes keep the unfilled paint
     * in the enrolled color and the ticks transparent.
     */
    void startFinishing() {
        if (this.mIsFinishing) {
            return;
        }
        this.mIsFinishing = true;
        animatePaintColors();
    }
    private void animatePaintColors() {
        int colorFilled;
        int colorUnfilled;
        // Ticks stay transparent unless the segment is in its normal, unfinished state.
        int colorTick = Color.TRANSPARENT;
        // Error states give the filled and unfilled paints the same color, so the whole segment
        // looks uniform.
        switch (this.mAnimationState) {  
            case STATE_ERROR_HIGHLIGHT:
                colorFilled = this.mColorErrorHighlight;
                colorUnfilled = colorFilled;
                break;
            case STATE_ERROR_NO_HIGHLIGHT:
                colorFilled = this.mColorErrorNoHighlight;
                colorUnfilled = colorFilled;
                break;
            case STATE_IDLE:
            case STATE_ENROLLED:
            default:
                colorFilled = this.mColorEnrolled;
                if(this.mIsFinishing) {
                    colorUnfilled = colorFilled;
                }
                else {
                    colorUnfilled = this.mColorIdle;
                    colorTick = this.mColorTick;
                }
        }
        
        // Each paint is animated only if its current color differs from the target. Starting from
        // the current color lets an interrupted fade continue from what is on screen. The old
        // animator is handed to ensureCanceled first, because the field only keeps the latest one.
        if (this.mPaintFilled.getColor() != colorFilled) {
            AnimationUtils.ensureCanceled(this.mFilledColorAnimator);
            this.mFilledColorAnimator = ValueAnimator.ofArgb(mPaintFilled.getColor(), colorFilled);
            AnimationUtils.animate(this.mFilledColorAnimator, this.mFilledColorUpdateListener);
        }
        if (this.mPaintUnfilled.getColor() != colorUnfilled) {
            AnimationUtils.ensureCanceled(this.mUnfilledColorAnimator);
            this.mUnfilledColorAnimator = ValueAnimator.ofArgb(mPaintUnfilled.getColor(), colorUnfilled);
            AnimationUtils.animate(this.mUnfilledColorAnimator, this.mUnfilledColorUpdateListener);
        }
        if (this.mPaintTick.getColor() != colorTick) {
            AnimationUtils.ensureCanceled(this.mTickColorAnimator);
            this.mTickColorAnimator = ValueAnimator.ofArgb(mPaintTick.getColor(), colorTick);
            AnimationUtils.animate(this.mTickColorAnimator, this.mTickColorUpdateListener);
        }
    }

    private void animateFillProgress(int fillType) {
        switch (fillType) {
            case 0:
                animateFillUniform();
                return;
            case 1:
                animateFillClockwise();
                return;
            case 2:
                animateFillCounterclockwise();
                return;
            case 3:
                animateFillOutward();
                return;
        }
        // An unknown type only logs; the colors were already retargeted by animateToEnrolled.
        Log.e(TAG, "Unknown fill type: " + fillType);
    }

    private void animateFillUniform() {
        // Fills at once with no animator, so mIsAnimatingFillProgress is neither checked nor set.
        this.mPortionAngles[0] = this.mEndAngle;
        this.mPortionStates[0] = STATE_ENROLLED;
        animatePaintColors();
    }

    private void animateFillClockwise() {
        if (this.mIsAnimatingFillProgress) {
            return;
        }
        this.mIsAnimatingFillProgress = true;

        // Portion 0 (enrolled) starts empty and grows clockwise as boundary 0 moves from start to
        // end, while portion 1 (idle) shrinks.
        float startAngle = this.mPortionAngles[0] = this.mStartAngle;
        float endAngle = this.mPortionAngles[1] = this.mEndAngle;
        this.mPortionStates[0] = STATE_ENROLLED;
        this.mPortionStates[1] = STATE_IDLE;

        ValueAnimator animator = ValueAnimator.ofFloat(startAngle, endAngle);
        animator.addListener(this.mFillProgressListener);
        AnimationUtils.animate(animator, this.mFirstAngleUpdateListener, FILL_PROGRESS_DURATION_MS);
    }

    private void animateFillCounterclockwise() {
        if (this.mIsAnimatingFillProgress) {
            return;
        }
        this.mIsAnimatingFillProgress = true;
        // Portion 1 (enrolled) ends at mEndAngle and grows counterclockwise as boundary 0 moves
        // from end back to start.
        this.mPortionAngles[0] = this.mEndAngle;
        this.mPortionAngles[1] = this.mEndAngle;
        this.mPortionStates[0] = STATE_IDLE;
        this.mPortionStates[1] = STATE_ENROLLED;
        ValueAnimator animator = ValueAnimator.ofFloat(this.mEndAngle, this.mStartAngle);
        animator.addListener(this.mFillProgressListener);
        AnimationUtils.animate(animator, this.mFirstAngleUpdateListener, FILL_PROGRESS_DURATION_MS);
    }

    private void animateFillOutward() {
        if (this.mIsAnimatingFillProgress) {
            return;
        }
        this.mIsAnimatingFillProgress = true;
        // The enrolled middle portion starts as an empty span at the midpoint, and the two
        // boundaries move outward toward opposite ends at the same time.
        float midAngle = this.mStartAngle + this.mSweepAngle / 2.0F;
        this.mPortionAngles[0] = midAngle;
        this.mPortionAngles[1] = midAngle;
        this.mPortionStates[0] = STATE_IDLE;
        this.mPortionStates[1] = STATE_ENROLLED;
        this.mPortionStates[2] = STATE_IDLE;
        ValueAnimator firstAnimator = ValueAnimator.ofFloat(midAngle, this.mStartAngle);
        ValueAnimator secondAnimator = ValueAnimator.ofFloat(this.mPortionAngles[1], this.mEndAngle);
        // Only the second animator clears the in-progress flag; both run for
        // FILL_PROGRESS_DURATION_MS, so they finish together.
        secondAnimator.addListener(this.mFillProgressListener);
        AnimationUtils.animate(firstAnimator, this.mFirstAngleUpdateListener,
                FILL_PROGRESS_DURATION_MS);
        AnimationUtils.animate(secondAnimator, this.mSecondAngleUpdateListener,
                FILL_PROGRESS_DURATION_MS);
    }

    private Paint getPaintForState(int state) {
        if (state == STATE_IDLE) {
            return this.mPaintUnfilled;
        }
        if (state == STATE_ENROLLED) {
            return this.mPaintFilled;
        }
        Log.e(TAG, "No valid paint for state: " + state);
        return null;
    }
}
