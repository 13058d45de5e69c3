/*
 * Provides static helpers that stop and start ValueAnimators. ensureCanceled tolerates null or
 * idle animators. animate sets a duration, an accelerate-decelerate interpolator and an update
 * listener, then starts the animator.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

abstract class AnimationUtils {

    static void ensureCanceled(ValueAnimator animator) {
        // Skips null and non-running animators, so a caller can pass a field that was never
        // assigned.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    static void animate(
            ValueAnimator animator,
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        // Uses a default duration of 300 milliseconds.
        animate(animator, animatorUpdateListener, 300);
    }

    static void animate(
            ValueAnimator animator,
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener,
            long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animatorUpdateListener);
        animator.start();
    }
}
