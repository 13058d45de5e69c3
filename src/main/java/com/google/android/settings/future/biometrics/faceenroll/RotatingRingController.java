/*
 * Turns face-enroll listener callbacks into start, stop and finish commands for a rotating arc
 * collection, and forwards frame updates and drawing to it. Each position callback only sets
 * whether the user is centered. updateAnimation then starts or stops the rotation to match.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.content.Context;
import android.graphics.Canvas;

/** Controls the animation/viewing for the face enroll page. */
public class RotatingRingController implements TrafficLightDrawable.Listener {
  private final RotatingArcCollection mArcCollection;
  private boolean mIsUserCentered;

  RotatingRingController(Context context, int strokeWidthDp) {
    mArcCollection = new RotatingArcCollection(context, strokeWidthDp);
  }

  @Override
  public void onAnimationUpdate(long totalTimeMs, long deltaTimeMs) {
    mArcCollection.update(totalTimeMs, deltaTimeMs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    mArcCollection.draw(canvas);
  }

  /**
   * Any acquire, whatever its yIndex, counts as the user being centered.
   */
  @Override
  public void onUserAcquired(int yIndex) {
    onUserInCenter();
  }

  @Override
  public void onUserNotDetected() {
    onUserOutOfCenter();
  }

  @Override
  public void onUserTooHigh() {
    onUserOutOfCenter();
  }

  @Override
  public void onUserTooLow() {
    onUserOutOfCenter();
  }

  @Override
  public void onUserTooLeft() {
    onUserOutOfCenter();
  }

  @Override
  public void onUserTooRight() {
    onUserOutOfCenter();
  }

  @Override
  public void onStageChanged(int lastStage, int currentStage) {
    // Stage 3 counts as centered and stage 6 starts finishing; all other stages change nothing.
    if (currentStage == 3) {
      onUserInCenter();
    } else if (currentStage == 6) {
      mArcCollection.startFinishing();
    }
  }

  private void onUserInCenter() {
    mIsUserCentered = true;
    updateAnimation();
  }

  private void onUserOutOfCenter() {
    mIsUserCentered = false;
    updateAnimation();
  }

  /**
   * Called on every position callback; repeated calls are absorbed by the collection's state
   * guards. A later out-of-center callback after finishing still calls stopRotating, whose guard
   * does not check for finished.
   */
  private void updateAnimation() {
    if (mIsUserCentered) {
      mArcCollection.startRotating();
    } else {
      mArcCollection.stopRotating();
    }
  }
}
