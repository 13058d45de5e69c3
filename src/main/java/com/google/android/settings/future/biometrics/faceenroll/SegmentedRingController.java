package com.google.android.settings.future.biometrics.faceenroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.google.android.settings.biometrics.face.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * This controller owns all the "segments" of the ring around the preview display.
 * Enrolled positions are marked on the ring, and persistent errors highlight the
 * segments on the side the user should move towards.
 */
public class SegmentedRingController implements TrafficLightDrawable.Listener {

    private static final String TAG = "FaceEnroll/SegmentedRingController";
    private static final int INVALID_YINDEX = -1;

    private final List<RingSegment> mRingSegments;
    private final int mNumYPositions;

    private int mLastKnownYIndex = INVALID_YINDEX;

    private final ArrayDeque<Boolean> mErrorFrameQueue;
    private int mErrorFrameCount = 0;

    SegmentedRingController(Context context, int radiusDp, int numYPositions) {
        mNumYPositions = numYPositions;

        final int radiusPixels = (int) Utils.dpToPx(context, radiusDp);
        // Each y index owns one right and one mirrored left segment, so 5 positions give 10
        // segments of 36 degrees each.
        final int numRingSegments = 2 * numYPositions;
        final float degrees = 360f / numRingSegments;

        mRingSegments = new ArrayList<RingSegment>(numRingSegments);
        for (int i = 0; i < numRingSegments; ++i) {
            mRingSegments.add(
                new RingSegment(
                    context,
                    radiusPixels,
                    degrees * i,
                    degrees,
                    24));
        }

        // The queue always holds exactly 7 frames, since enqueueFrame removes one for each one it
        // adds. Prefilling with false starts the error count at 0.
        mErrorFrameQueue = new ArrayDeque<Boolean>(7);
        for (int i = 0; i < 7; ++i) {
            mErrorFrameQueue.add(false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Segments that are not enrolled are drawn first, so enrolled segments always paint over
        // them.
        for (RingSegment segment : mRingSegments) {
            if (!segment.isPreviouslyEnrolled()) {
                segment.draw(canvas);
            }
        }
        for (RingSegment segment : mRingSegments) {
            if (segment.isPreviouslyEnrolled()) {
                segment.draw(canvas);
            }
        }
    }

    @Override
    public void onAnimationUpdate(long totalTimeMs, long deltaTimeMs) {
    }

    @Override
    public void onStageChanged(int oldStage, int newStage) {
        switch (newStage) {
            case 1:
                             // fall through
            case 2: {
                for (RingSegment segment : mRingSegments) {
                    segment.animateToIdle();
                }
                break;
            }
            case 6: {
                for (RingSegment segment : mRingSegments) {
                    segment.startFinishing();
                }
                break;
            }
            default: {}
        }
    }

    @Override
    public void onUserAcquired(int yIndex) {
        enqueueFrame(false);

        // Dim everything except enrolled segments.
        for (RingSegment segment : mRingSegments) {
            if (segment.isPreviouslyEnrolled()) {
                segment.animateToEnrolled(0);
            } else {
                segment.animateToIdle();
            }
        }

        if (yIndex == INVALID_YINDEX) {
            // Fall back to the last known index.
            yIndex = mLastKnownYIndex;
        }

        // This also rejects the fallback when no index has been acquired yet, because the last
        // known index is still -1.
        if (yIndex < 0 || yIndex >= mNumYPositions) {
            Log.e(TAG, "Invalid yIndex: " + yIndex);
            return;
        }

        int rightId = yIndex;
        // The left segment mirrors the right one. With 10 segments, yIndex 0 pairs 0 with 9 and
        // yIndex 4 pairs 4 with 5.
        int leftId = mRingSegments.size() - yIndex - 1;

        Log.d(TAG, "acquired, yIndex: " + yIndex + ", rightId: " + rightId
                + ", leftId: " + leftId);

        // Fill types compare against the previous index, so they must be computed before
        // mLastKnownYIndex is updated below.
        int rightSegmentFill = getRingSegmentFillType(yIndex, true);
        int leftSegmentFill = getRingSegmentFillType(yIndex, false);

        mRingSegments.get(rightId).animateToEnrolled(rightSegmentFill);
        mRingSegments.get(leftId).animateToEnrolled(leftSegmentFill);
        mLastKnownYIndex = yIndex;
    }

    @Override
    public void onUserNotDetected() {
        enqueueFrame(true);
        if (isPersistentError()) {
            showGeneralError();
        }
    }

    @Override
    public void onUserTooHigh() {
        enqueueFrame(true);
        if (isPersistentError()) {
            // The first and last segments are adjacent where the ring wraps around.
            showDirectedError(0, mRingSegments.size() - 1);
        }
    }

    @Override
    public void onUserTooLow() {
        enqueueFrame(true);
        if (isPersistentError()) {
            // With 10 segments this highlights 4 and 5.
            int bottomCenterId = mRingSegments.size() / 2;
            int bottomLeftId = bottomCenterId - 1;
            showDirectedError(bottomLeftId, bottomCenterId);
        }
    }

    @Override
    public void onUserTooLeft() {
        enqueueFrame(true);
        if (isPersistentError()) {
            // Multiplication happens before division. With 10 segments this is 30 / 4 = 7, so 6, 7
            // and 8 are highlighted.
            int topRightId = mRingSegments.size() * 3/4;
            int centerRightId = topRightId - 1;
            int bottomRightId = topRightId + 1;
            showDirectedError(topRightId, centerRightId, bottomRightId);
        }
    }

    @Override
    public void onUserTooRight() {
        enqueueFrame(true);
        if (isPersistentError()) {
            // With 10 segments this is 2, so 1, 2 and 3 are highlighted. An id outside the list
            // matches no segment and is ignored.
            int topLeftId = mRingSegments.size() / 4;
            int centerLeftId = topLeftId - 1;
            int bottomLeftId = topLeftId + 1;
            showDirectedError(topLeftId, centerLeftId, bottomLeftId);
        }
    }

    /**
     * Picks the fill type of a segment from the direction of movement between the
     * last known index and the current one.
     */
    private int getRingSegmentFillType(int curYIndex, boolean isRightSegment) {
        // With no earlier index there is no direction, so the same fill as an unchanged index is
        // used.
        if (mLastKnownYIndex == INVALID_YINDEX) {
            return 3;
        }

        if (mLastKnownYIndex < curYIndex) {
            return isRightSegment ? 1
                                  : 2;
        }

        if (mLastKnownYIndex > curYIndex) {
            return isRightSegment ? 2
                                  : 1;
        }

        return 3;
    }

    /**
     * Fill the entire ring with red segments.
     */
    private void showGeneralError() {
        for (RingSegment segment : mRingSegments) {
            segment.animateToError(true);
        }
    }

    /**
     * Highlights the two given segments as an error.
     */
    private void showDirectedError(int first, int second) {
        // Passing the second id twice highlights exactly two segments.
        showDirectedError(first, second, second);
    }

    /**
     * Highlights the given segments as an error and clears the error on all others.
     */
    private void showDirectedError(int first, int second, int third) {
        for (int i = 0; i < mRingSegments.size(); i++) {
            boolean activate = i == first || i == second || i == third;
            mRingSegments.get(i).animateToError(activate);
        }
    }

    /**
     * Adds a new "frame" to `mErrorFrameQueue`, recording whether the most-recent
     * update had an error, and keeps count of the error frames in the queue.
     */
    private void enqueueFrame(boolean isError) {
        // The oldest frame is dropped. If it was an error, the count is reduced so it always
        // equals the number of true entries.
        if (!mErrorFrameQueue.isEmpty()
                && mErrorFrameQueue.removeFirst()) {
            mErrorFrameCount--;
        }

        mErrorFrameQueue.addLast(isError);

        if (isError) {
            mErrorFrameCount++;
        }
    }

    /**
     * Returns whether error animations should be shown due to a persistent failure.
     */
    private boolean isPersistentError() {
        // trigger errors if >= 5 recent frames are errors
        return mErrorFrameCount >= 5;
    }
}
