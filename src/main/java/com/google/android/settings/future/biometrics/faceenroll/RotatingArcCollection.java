/*
 * Spins four colored arcs that together form the face-enroll rotating ring. The collection holds
 * one shared sweep angle and rotation speed, animates both with ValueAnimators and pushes each
 * value to every arc. It also tells each arc to start, stop or finish with the same duration.
 * update and draw are forwarded to each arc on every frame.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;

import com.google.android.settings.biometrics.face.Utils;

import java.util.ArrayList;
import java.util.List;

public class RotatingArcCollection {
  private static final int STATE_IDLE = 0;
  private static final int STATE_STOPPED = 1;
  private static final int STATE_ROTATING = 2;
  private static final int STATE_STARTING_TO_STOP = 3;
  private static final int STATE_STARTING_TO_FINISH = 4;
  private static final int STATE_FINISHED = 5;

  private static final long ANIMATION_DURATION_MS = 700;
  private static final float ARC_SWEEP_MAX_DEGREES = 360;
  private static final float ARC_ROTATE_SPEED = 200.0f;

  private float mSweepAngle;
  private float mSpeed;
  private final List<RotatingArc> mArcs;
  /**
   * Moves from idle to rotating, stopping or finishing; STATE_STOPPED and STATE_FINISHED are set
   * only when the matching sweep animator ends.
   */
  int mState;
  private ValueAnimator mSweepAnimator;
  private ValueAnimator mSpeedAnimator;

  public RotatingArcCollection(Context context, int strokeWidthDp) {
    this.mState = STATE_IDLE;

    int[] colors = new int[] {
      context.getColor(R.color.face_enroll_rotating_arc_4),
      context.getColor(R.color.face_enroll_rotating_arc_3),
      context.getColor(R.color.face_enroll_rotating_arc_2),
      context.getColor(R.color.face_enroll_rotating_arc_1)
    };

    this.mArcs = new ArrayList<>();
    float strokeWidthPx = Utils.dpToPx(context, strokeWidthDp);

    // Each arc gets its index and the same four colors.
    for (int i = 0; i < 4; i++) {
      mArcs.add(new RotatingArc(i, strokeWidthPx, colors));
    }
  }

  void update(long totalTimeMs, long deltaTimeMs) {
    for (RotatingArc arc : mArcs) {
      arc.update(totalTimeMs, deltaTimeMs);
    }
  }

  void draw(Canvas canvas) {
    for (RotatingArc arc : mArcs) {
      arc.draw(canvas);
    }
  }

  /**
   * Fans the value out to every arc so they all share one sweep.
   */
  private void setSweepAngle(float sweepAngle) {
    this.mSweepAngle = sweepAngle;
    for (RotatingArc arc : mArcs) {
      arc.setSweepAngle(sweepAngle);
    }
  }

  private void setSpeed(float speed) {
    this.mSpeed = speed;
    for (RotatingArc arc : mArcs) {
      arc.setRotateSpeed(speed);
    }
  }

  /** Cancels the running sweep and speed animations, including those of each arc. */
  private void stopCurrentAnimation() {
    // An Android ValueAnimator's cancel also calls onAnimationEnd, so cancelling a stop or finish
    // sweep runs its listener and sets the stopped or finished state.
    if (mSweepAnimator != null && mSweepAnimator.isRunning()) {
      mSweepAnimator.cancel();
    }
    if (mSpeedAnimator != null && mSpeedAnimator.isRunning()) {
      mSpeedAnimator.cancel();
    }
    for (RotatingArc arc : mArcs) {
      arc.stopCurrentAnimation();
    }
  }

  /** Collapses the arcs and slows them down until they stop. */
  public void stopRotating() {
    if ((this.mState == STATE_STOPPED) || (this.mState == STATE_STARTING_TO_STOP)) {
      return;
    }
    // The cancel must run before mState is set, or the cancelled animator's end listener would
    // overwrite the new state.
    stopCurrentAnimation();
    this.mState = STATE_STARTING_TO_STOP;

    mSweepAnimator = ValueAnimator.ofFloat(mSweepAngle, 0);
    mSweepAnimator.setDuration(ANIMATION_DURATION_MS);
    mSweepAnimator.addUpdateListener(animation -> {
      setSweepAngle((Float) animation.getAnimatedValue());
    });
    mSweepAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mState = STATE_STOPPED;
      }
    });

    mSpeedAnimator = ValueAnimator.ofFloat(mSpeed, 0);
    mSpeedAnimator.setDuration(ANIMATION_DURATION_MS);
    mSpeedAnimator.addUpdateListener(animation -> {
      setSpeed((float) animation.getAnimatedValue());
    });
    mSweepAnimator.start();
    mSpeedAnimator.start();

    for (RotatingArc arc : mArcs) {
      arc.stopRotating(ANIMATION_DURATION_MS);
    }
  }

  /** Expands the arcs and spins them up. */
  public void startRotating() {
    // Only an already rotating collection is left alone; idle, stopping, stopped and finished all
    // restart the spin.
    if (mState == STATE_ROTATING) {
      return;
    }
    stopCurrentAnimation();
    this.mState = STATE_ROTATING;

    // With four arcs each sweeps 360 / 4 = 90 degrees.
    mSweepAnimator = ValueAnimator.ofFloat(mSweepAngle, ARC_SWEEP_MAX_DEGREES / mArcs.size());
    mSweepAnimator.setDuration(ANIMATION_DURATION_MS);
    mSweepAnimator.addUpdateListener(animation -> {
      setSweepAngle((Float) animation.getAnimatedValue());
    });
    mSpeedAnimator = ValueAnimator.ofFloat(mSpeed, ARC_ROTATE_SPEED);
    mSpeedAnimator.setDuration(ANIMATION_DURATION_MS);
    mSpeedAnimator.addUpdateListener(animation -> {
      setSpeed((float) animation.getAnimatedValue());
    });

    mSweepAnimator.start();
    mSpeedAnimator.start();

    for (RotatingArc arc : mArcs) {
      arc.startRotating(ANIMATION_DURATION_MS);
    }
  }

  /** Expands the arcs into a full ring. */
  public void startFinishing() {
    if ((this.mState == STATE_STARTING_TO_FINISH) || (this.mState == STATE_FINISHED)) {
      return;
    }
    stopCurrentAnimation();
    this.mState = STATE_STARTING_TO_FINISH;

    mSweepAnimator = ValueAnimator.ofFloat(mSweepAngle, ARC_SWEEP_MAX_DEGREES);
    // 700 * 10 / 7 gives exactly 1000 ms in long arithmetic, so finishing is slower than starting
    // or stopping.
    mSweepAnimator.setDuration(ANIMATION_DURATION_MS * 10 / 7);
    mSweepAnimator.addUpdateListener(animation -> {
      setSweepAngle((Float) animation.getAnimatedValue());
    });
    mSweepAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mState = STATE_FINISHED;
      }
    });

    mSpeedAnimator = ValueAnimator.ofFloat(mSpeed, ARC_ROTATE_SPEED);
    mSpeedAnimator.setDuration(ANIMATION_DURATION_MS * 10 / 7);
    mSpeedAnimator.addUpdateListener(animation -> {
      setSpeed((float) animation.getAnimatedValue());
    });
    mSweepAnimator.start();
    mSpeedAnimator.start();

    for (RotatingArc arc : mArcs) {
      arc.startFinishing(ANIMATION_DURATION_MS * 10 / 7);
    }
  }
}
