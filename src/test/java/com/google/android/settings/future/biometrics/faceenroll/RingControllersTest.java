/*
 * Paints the face-enrollment ring's controllers into bitmaps and checks their colours, states and
 * vibrations as enrollment input arrives. setUp pauses the Choreographer, so animations advance
 * only when RingPixels.run steps the main looper a frame at a time. RingPixels then paints the
 * controller into a fresh 400 px bitmap and samples the pixel at an angle clockwise from the top,
 * with segment n centred at n * 36 + 18 degrees. alike accepts a difference below 40 in each
 * channel, to allow for anti-aliasing.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import static com.google.android.settings.future.biometrics.faceenroll.RingPixels.alike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The rules that the ring's controllers rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingControllersTest {

    private static final int SIZE = 400;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private int mIdle;
    private int mEnrolled;

    @Before
    public void setUp() {
        // Paused so that no animation frame runs until a test calls RingPixels.run.
        ShadowChoreographer.setPaused(true);
        // The expected colours are read from resources, so the checks follow the resource values
        // and not fixed numbers.
        mIdle = mContext.getColor(R.color.face_enroll_ring_not_acquired);
        mEnrolled = mContext.getColor(R.color.face_enroll_ring_enrolled);
    }

    @Test
    public void arrowPointsToNextPositionAndFallsBackToLastKnown() {
        ArrowController arrow = new ArrowController(mContext, 4, 5);
        arrow.onUserAcquired(-1);
        assertEquals(0, arrow.getState());
        arrow.onUserAcquired(2);
        assertEquals(1, arrow.getState());
        arrow.onUserAcquired(0);
        assertEquals(2, arrow.getState());
        // Index 7 and then -1 are expected to leave the state at 2, the value from the last
        // accepted index.
        arrow.onUserAcquired(7);
        arrow.onUserAcquired(-1);
        assertEquals(2, arrow.getState());
        // After 1, 3 and 4, with 2 and 0 acquired earlier, the state is expected to go back to 0.
        for (int yIndex : new int[] {1, 3, 4}) {
            arrow.onUserAcquired(yIndex);
        }
        assertEquals(0, arrow.getState());
    }

    @Test
    public void fivePersistentErrorsHighlightTheSideToMoveTo() {
        // The four error callbacks, in the same order as the expected lit segments in highlighted.
        List<Consumer<SegmentedRingController>> directions = Arrays.asList(
                SegmentedRingController::onUserTooHigh, SegmentedRingController::onUserTooLow,
                SegmentedRingController::onUserTooLeft, SegmentedRingController::onUserTooRight);
        // Segments are 36-degree slices clockwise from the top. Segments 0 and 9 meet at the top
        // and 4 and 5 at the bottom. Segments 6-8 cover 216-324 degrees, the bitmap's left side,
        // and 1-3 cover 36-144 degrees, its right side.
        String[] highlighted = {"[0, 9]", "[4, 5]", "[6, 7, 8]", "[1, 2, 3]"};
        int red = mContext.getColor(R.color.face_enroll_ring_error_highlight);
        for (int d = 0; d < directions.size(); d++) {
            // A new ring for each direction, so error counts from the previous direction don't
            // carry over.
            SegmentedRingController ring = new SegmentedRingController(mContext, 26, 5);
            RingPixels pixels = new RingPixels(SIZE, ring::onDraw);
            for (int i = 0; i < 4; i++) {
                directions.get(d).accept(ring);
            }
            // After four errors of one direction, segment 0 is still expected in the idle colour.
            // The fifth call below is what turns the highlight on.
            RingPixels.run(400);
            assertTrue(alike(mIdle, pixels.segmentColor(0)));
            directions.get(d).accept(ring);
            RingPixels.run(400);
            StringBuilder lit = new StringBuilder();
            // Collects the segments whose middle pixel is close to the error red into a string
            // such as "[6, 7, 8]", to match highlighted.
            for (int segment = 0; segment < 10; segment++) {
                if (alike(red, pixels.segmentColor(segment))) {
                    lit.append(lit.length() == 0 ? "" : ", ").append(segment);
                }
            }
            assertEquals(highlighted[d], "[" + lit + "]");
        }
    }

    @Test
    public void acquiredIndexFillsMirroredPairAndStageSixFinishesTheRing() {
        SegmentedRingController ring = new SegmentedRingController(mContext, 26, 5);
        RingPixels pixels = new RingPixels(SIZE, ring::onDraw);
        // Acquired index 2 is expected to fill segment 2 and its mirror 7 (the pair adds to 9),
        // leaving neighbour 3 idle.
        ring.onUserAcquired(2);
        RingPixels.run(300);
        assertTrue(alike(mEnrolled, pixels.segmentColor(2)));
        assertTrue(alike(mEnrolled, pixels.segmentColor(7)));
        assertTrue(alike(mIdle, pixels.segmentColor(3)));

        ring.onUserAcquired(3);
        // Only 100 ms in, so each sample sits 3 degrees inside an end of a segment and only the
        // start of each fill has been drawn.
        RingPixels.run(100);
        // Right segment 3 (108-144 degrees) fills clockwise, its mirror 6 (216-252) the other way.
        assertTrue(alike(mEnrolled, pixels.colorAt(111)));
        assertTrue(alike(mIdle, pixels.colorAt(141)));
        assertTrue(alike(mIdle, pixels.colorAt(219)));
        assertTrue(alike(mEnrolled, pixels.colorAt(249)));

        // Moving from stage 5 to 6 is expected to fill segment 0 as well, which no acquired index
        // above touched.
        ring.onStageChanged(5, 6);
        RingPixels.run(400);
        assertTrue(alike(mEnrolled, pixels.segmentColor(0)));
    }

    @Test
    public void outwardFillGrowsFromTheMiddleAndUnknownFillChangesNothing() {
        RingSegment outward = new RingSegment(mContext, 52, 0, 90, 10);
        RingPixels pixels = new RingPixels(SIZE, outward::draw);
        // After 100 ms of fill type 3, the middle at 45 degrees is expected to be enrolled while 2
        // and 88 degrees near the ends stay idle.
        outward.animateToEnrolled(3);
        RingPixels.run(100);
        assertTrue(alike(mEnrolled, pixels.colorAt(45, 52)));
        assertTrue(alike(mIdle, pixels.colorAt(2, 52)));
        assertTrue(alike(mIdle, pixels.colorAt(88, 52)));

        RingSegment unknown = new RingSegment(mContext, 52, 0, 90, 10);
        // Fill type 9 is expected to mark the segment as enrolled while it still draws in the idle
        // colour.
        unknown.animateToEnrolled(9);
        RingPixels.run(300);
        assertTrue(unknown.isPreviouslyEnrolled());
        assertTrue(alike(mIdle, new RingPixels(SIZE, unknown::draw).colorAt(45, 52)));
    }

    @Test
    public void segmentFilledFromErrorTakesEnrolledColors() {
        RingSegment segment = new RingSegment(mContext, 52, 0, 90, 10);
        segment.animateToError(true);
        RingPixels.run(400);
        // The segment is already in the error state, and this fill is expected to end fully in the
        // enrolled colour.
        segment.animateToEnrolled(1);
        RingPixels.run(400);
        assertTrue(alike(mEnrolled, new RingPixels(SIZE, segment::draw).colorAt(45, 52)));
    }

    @Test
    public void scrimStaysShownInStagesOneAndTwo() {
        PreviewScrimController scrim = new PreviewScrimController(mContext, 36);
        RingPixels pixels = new RingPixels(SIZE, scrim::onDraw);
        scrim.onStageChanged(0, 1);
        scrim.onUserAcquired(0);
        RingPixels.run(400);
        // With an inset of SIZE / 2 the radius is 0, so this reads the centre pixel (200, 200). An
        // alpha of 0xB3 means the scrim is still drawn after acquisition in stage 1.
        assertEquals(0xB3, Color.alpha(pixels.colorAt(0, SIZE / 2f)));
        scrim.onStageChanged(1, 3);
        scrim.onUserAcquired(0);
        RingPixels.run(400);
        // After the move to stage 3, the same centre pixel is expected to be fully transparent.
        assertEquals(0, Color.alpha(pixels.colorAt(0, SIZE / 2f)));
    }

    @Test
    public void arcsMoveThroughTheirStates() {
        RotatingArcCollection arcs = new RotatingArcCollection(mContext, 26);
        arcs.startRotating();
        // mState is read directly, so the test depends on these numeric values.
        assertEquals(2, arcs.mState);
        arcs.stopRotating();
        assertEquals(3, arcs.mState);
        // 800 ms of frames is expected to carry the stopping arcs to state 1, and 1100 ms the
        // finishing arcs to 5.
        RingPixels.run(800);
        assertEquals(1, arcs.mState);
        arcs.startFinishing();
        assertEquals(4, arcs.mState);
        RingPixels.run(1100);
        assertEquals(5, arcs.mState);
    }

    @Test
    public void vibratesOnlyForNewPositionsAfterCentering() {
        // The shadow returns null attributes when there has been no vibration since the last
        // reset, which is how each step below tells whether it vibrated.
        ShadowVibrator vibrator = shadowOf(mContext.getSystemService(Vibrator.class));
        TrafficLightDrawable multiAngle = new TrafficLightDrawable(mContext, false);
        multiAngle.onStageChanged(0, 1);
        multiAngle.onUserAcquired(0);
        assertNull(vibrator.getVibrationAttributesFromLastVibration());
        // Going from stage 1 to 3 vibrates once. After a reset, acquiring 2 and then 0 give
        // nothing, and 1 vibrates.
        multiAngle.onStageChanged(1, 3);
        assertNotNull(vibrator.getVibrationAttributesFromLastVibration());
        ShadowVibrator.reset();
        multiAngle.onUserAcquired(2);
        assertNull(vibrator.getVibrationAttributesFromLastVibration());
        multiAngle.onUserAcquired(0);
        assertNull(vibrator.getVibrationAttributesFromLastVibration());
        multiAngle.onUserAcquired(1);
        assertNotNull(vibrator.getVibrationAttributesFromLastVibration());

        ShadowVibrator.reset();
        // Built with true, this drawable is expected not to vibrate when 0 is acquired in stage 3,
        // and to report arrow direction 0.
        TrafficLightDrawable singleAngle = new TrafficLightDrawable(mContext, true);
        singleAngle.onStageChanged(0, 3);
        singleAngle.onUserAcquired(0);
        assertNull(vibrator.getVibrationAttributesFromLastVibration());
        assertEquals(0, singleAngle.getArrowDirection());
    }
}
