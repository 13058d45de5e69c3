package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.android.settings.biometrics.face.Utils;
import com.google.android.settings.biometrics.face.anim.Cutout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class controls everything drawn to the display in the center of the ring UI.
 *
 * When the `EnrollStateController` reports changes in state, this drawable notifies
 * all the UI "subcomponents" of the state change.
 *
 * The entire drawable(s) updates when its `mTimeAnimator` notifies us of updates.
 */
public class TrafficLightDrawable extends Drawable {

    /** Receives the enrollment events and draw calls fanned out by the drawable. */
    interface Listener {
        void onAnimationUpdate(long totalTimeMs, long deltaTimeMs);

        void onDraw(Canvas canvas);
        void onStageChanged(int oldStage, int newStage);

        void onUserAcquired(int yIndex);
        void onUserNotDetected();
        void onUserTooHigh();
        void onUserTooLeft();
        void onUserTooLow();
        void onUserTooRight();
    }

    private static final VibrationEffect CLICK_VIBRATION =
            VibrationEffect.get(VibrationEffect.EFFECT_CLICK);

    private static final AudioAttributes SONIFICATION = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .build();

    private final EnrollStateController.Listener mEnrollStateListener =
            new EnrollStateController.AbstractListener() {

        // Fan out the "special" events across all the controllers.
        @Override
        public void onStageChanged(int oldStage, int newStage) {
            TrafficLightDrawable.this.onStageChanged(oldStage, newStage);
        }

        @Override
        public void onUserAcquired(int yIndex) {
            TrafficLightDrawable.this.onUserAcquired(yIndex);
        }

        @Override
        public void onUserNotDetected() {
            TrafficLightDrawable.this.onUserNotDetected();
        }

        @Override
        public void onUserTooHigh() {
            TrafficLightDrawable.this.onUserTooHigh();
        }

        @Override
        public void onUserTooLow() {
            TrafficLightDrawable.this.onUserTooLow();
        }

        @Override
        public void onUserTooLeft() {
            TrafficLightDrawable.this.onUserTooLeft();
        }

        @Override
        public void onUserTooRight() {
            TrafficLightDrawable.this.onUserTooRight();
        }

        @Override
        public void onEnrollmentError(int errorCode, boolean isTimeout) {
            // Stop animating once enrollment fails.
            if (mTimeAnimator != null) mTimeAnimator.end();
        }
    };

    private final List<Listener> mListeners;
    private final Context mContext;
    private final Vibrator mVibrator;
    private final boolean mIsSingleAngle;
    private final int[] mStates;

    private boolean mIsIgnoringVibrate;

    // `mTimeAnimator` and `mInverseCutoutBitmap` are initialized when `onBoundsChange`
    // is called for the first time.
    TimeAnimator mTimeAnimator;
    private final ArrowController mArrowController;
    private Bitmap mInverseCutoutBitmap;

    TrafficLightDrawable(Context context, boolean isSingleAngle) {
        mContext = context;
        mIsSingleAngle = isSingleAngle;

        // Capacity 3 covers the most controllers ever added: scrim, ring and arrow.
        mListeners = new ArrayList<Listener>(3);

        PreviewScrimController scrimController =
            new PreviewScrimController(
                    context,
                    36);
        mListeners.add(scrimController);

        // Single-angle mode has no arrow controller, so getArrowDirection always returns 0 there.
        if (isSingleAngle) {
            mArrowController = null;
            RotatingRingController ringController =
                new RotatingRingController(
                    context,
                    26);
            mListeners.add(ringController);
        } else {
            mArrowController =
                new ArrowController(
                    context,
                    4,
                    5);
            SegmentedRingController ringController =
                new SegmentedRingController(
                    context,
                    /* radiusDp= */ 26,
                    /* numYPositions= */ 5);

            // List order is draw order, because draw() calls onDraw in this sequence.
            mListeners.add(ringController);
            mListeners.add(mArrowController); // drawn on top
        }

        // Indexed by yIndex, with one slot per position (5, matching numYPositions). A value of 1
        // marks an index already acquired.
        mStates = new int[5];
        Arrays.fill(mStates, 0 /* none */);

        mVibrator = mContext.getSystemService(Vibrator.class);
    }

    //
    // The `TrafficLightDrawable` implementation is really just fanning out to each of
    // the controllers, which implement `TrafficLightDrawable.Listener`.
    //

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // Draw the inverse cutout first so the controllers draw on top of it.
        canvas.drawBitmap(mInverseCutoutBitmap, 0, 0, null /* paint */);

        for (Listener listener : mListeners) {
            listener.onDraw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        final int width = bounds.width();
        // The ring sits 36dp inside the half width, the same inset given to the scrim controller.
        // For example, a 1000px width at 2x density gives 500 - 72 = 428px.
        final int ringRadius = (width / 2) - (int) Utils.dpToPx(mContext, 36);

        // The cutout bitmap is rebuilt on every bounds change to match the new width.
        mInverseCutoutBitmap = Cutout.createCutoutBitmap(mContext, width, ringRadius);

        // The animator is created and started only once. Each tick updates every listener and then
        // invalidates, so the whole drawable redraws per frame.
        if (mTimeAnimator == null) {
            mTimeAnimator = new TimeAnimator();
            mTimeAnimator.setTimeListener((animation, totalTime, deltaTime) -> {
                TrafficLightDrawable.this.onAnimationUpdate(totalTime, deltaTime);
                TrafficLightDrawable.this.invalidateSelf();
            });
            mTimeAnimator.start();
        }
    }

    EnrollStateController.Listener getEnrollStateListener() {
        return mEnrollStateListener;
    }

    int getArrowDirection() {
        if (mArrowController == null) return ArrowController.STATE_NONE;

        final int state = mArrowController.getState();
        // Only the up and down states are reported; any other state is reported as none.
        if (state == ArrowController.STATE_UP
                || state == ArrowController.STATE_DOWN) {
            return state;
        }

        return ArrowController.STATE_NONE;
    }

    void onAnimationUpdate(long totalTimeMs, long deltaTimeMs) {
        for (Listener listener : mListeners) {
            listener.onAnimationUpdate(totalTimeMs, deltaTimeMs);
        }
    }

    void onStageChanged(int oldStage, int newStage) {
        // Vibration is suppressed during the pre-centering stages.
        mIsIgnoringVibrate = isPreCenteringStage(newStage);

        // After centering, treat the user as acquired at the center index.
        if (isPostCenteringStage(newStage)) {
            // This runs before listeners receive onStageChanged. At stage 6 the ring therefore
            // marks the center as enrolled before startFinishing.
            onUserAcquired(/* yIndex= */ 2);
        }

        for (Listener listener : mListeners) {
            listener.onStageChanged(oldStage, newStage);
        }
    }

    void onUserAcquired(int yIndex) {
        // Only send a vibration if we got a new index.
        if (!mIsIgnoringVibrate
                && !mIsSingleAngle
                && yIndex != -1
                && mStates[yIndex] != 1) {
            mVibrator.vibrate(CLICK_VIBRATION, SONIFICATION);
        }

        for (Listener listener : mListeners) {
            listener.onUserAcquired(yIndex);
        }

        if (yIndex != -1)  {
            mStates[yIndex] = 1;
        }
    }

    void onUserNotDetected() {
        for (Listener listener : mListeners) {
            listener.onUserNotDetected();
        }
    }

    void onUserTooHigh() {
        for (Listener listener : mListeners) {
            listener.onUserTooHigh();
        }
    }

    void onUserTooLow() {
        for (Listener listener : mListeners) {
            listener.onUserTooLow();
        }
    }

    void onUserTooLeft() {
        for (Listener listener : mListeners) {
            listener.onUserTooLeft();
        }
    }

    void onUserTooRight() {
        for (Listener listener : mListeners) {
            listener.onUserTooRight();
        }
    }

    private static boolean isPostCenteringStage(int stage) {
        return stage == 3
            || stage == 4
            || stage == 5
            || stage == 6;
    }

    private static boolean isPreCenteringStage(int stage) {
        return stage == 1
            || stage == 2;
    }
}
