/*
 * Tests EnrollStateController on its own against FakeFaceService. The tests cover how acquire
 * codes, frames, progress and errors become listener callbacks; when enrollment counts as complete
 * or partial; when a new enroll call is made; and which reason and disabled features each call
 * carries. Each test records callbacks as strings in mEvents and compares the list after running
 * the main looper.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.settings.future.biometrics.faceenroll.host.FakeFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnrollStateControllerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    /**
     * The fake sensor is registered on the first start and then reused, so enrollCalls keeps
     * growing across starts within one test, which is why enrollOptionsFollowModeAndSetupWizard
     * reads indices 0, 1 and 2.
     */
    private FakeFaceService mSensor;

    private EnrollStateController start(boolean singleAngle, Intent intent) {
        if (mSensor == null) {
            mSensor = FakeFaceService.register();
        }
        EnrollStateController controller =
                new EnrollStateController(mContext, new byte[] {1}, false, singleAngle);
        // Each callback appends a short string, so mEvents keeps the order of the calls and can be
        // compared as a list.
        controller.addListener(new EnrollStateController.AbstractListener() {
            @Override public void onUserAcquired(int yIndex) { mEvents.add("acquired " + yIndex); }
            @Override public void onUserNotDetected() { mEvents.add("not detected"); }
            @Override public void onUserTooHigh() { mEvents.add("too high"); }
            @Override public void onUserTooLow() { mEvents.add("too low"); }
            @Override public void onUserTooLeft() { mEvents.add("too left"); }
            @Override public void onUserTooRight() { mEvents.add("too right"); }
            @Override public void onStageChanged(int oldStage, int newStage) {
                mEvents.add("stage " + oldStage + ">" + newStage);
            }
            @Override public void onEnrollmentHelp(int id, CharSequence help, CharSequence detail) {
                mEvents.add("help " + id + " " + help);
            }
            @Override public void onEnrollmentError(int errMsgId, boolean timeout) {
                mEvents.add("error " + errMsgId + " " + timeout);
            }
            @Override public void onEnrollmentComplete(boolean partial) {
                mEvents.add("complete " + partial);
            }
        });
        controller.startEnroll(0, null, intent);
        return controller;
    }

    /**
     * Runs the work queued on the main looper; tests check mEvents only after this, while enroll
     * calls are counted right after startEnroll.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpCodesBecomeListenerEvents() throws Exception {
        start(false, new Intent());
        // Listener methods append in call order, so the expected list follows the order of these
        // codes.
        int[] codes = {0, 3, 6, 7, 8, 9, 1103, 1107, 1113, 1118};
        for (int code : codes) {
            mSensor.acquired(code, 0);
        }
        mSensor.acquired(22, 140);
        idle();
        // Each direction event is followed by help whose text names the opposite direction, for
        // example "too low" followed by help 6 with face_enrolling_too_high.
        assertEquals(Arrays.asList("acquired -1",
                "not detected", "help 3 " + mContext.getString(R.string.face_enrolling_too_dark),
                "too low", "help 6 " + mContext.getString(R.string.face_enrolling_too_high),
                "too high", "help 7 " + mContext.getString(R.string.face_enrolling_too_low),
                "too right", "help 8 " + mContext.getString(R.string.face_enrolling_too_left),
                "too left", "help 9 " + mContext.getString(R.string.face_enrolling_too_right),
                "acquired 0", "acquired 1", "acquired 3", "acquired 4"), mEvents);
    }

    @Test
    public void stageZeroIsIgnoredAndRepeatsAreNotReported() throws Exception {
        EnrollStateController controller = start(false, new Intent());
        // Stages 1, 1, 0, 2 report only 0>1 and 1>2: the repeated 1 is silent and 0 is skipped, so
        // the next change starts from 1.
        for (int stage : new int[] {1, 1, 0, 2}) {
            mSensor.frame(1, 0, stage);
        }
        idle();
        mEvents.removeIf(event -> !event.startsWith("stage"));
        assertEquals(Arrays.asList("stage 0>1", "stage 1>2"), mEvents);
        assertEquals(2, controller.getCurrentStage());
    }

    @Test
    public void completesOnlyAtZeroRemainingAndCarriesPartial() throws Exception {
        EnrollStateController controller = start(false, new Intent());
        // Two remaining steps produce no event and leave enrollment incomplete; only progress(0)
        // completes it, and the earlier acquired(22, 151) makes that completion partial.
        mSensor.progress(2);
        idle();
        assertTrue(mEvents.isEmpty());
        assertFalse(controller.isEnrollmentComplete());
        mSensor.acquired(22, 151);
        mSensor.progress(0);
        idle();
        assertEquals(Arrays.asList("complete true"), mEvents);
        assertTrue(controller.isEnrollmentComplete());
    }

    @Test
    public void onlyTheTimeoutErrorIsFlaggedAsTimeout() throws Exception {
        start(false, new Intent());
        // Both errors arrive in order, so a timeout does not stop later errors from being
        // reported.
        mSensor.error(3, 0);
        mSensor.error(1, 0);
        idle();
        assertEquals(Arrays.asList("error 3 true", "error 1 false"), mEvents);
    }

    @Test
    public void secondStartIsIgnoredWhileEnrollingAndANewSessionStartsWhole() throws Exception {
        EnrollStateController controller = start(false, new Intent());
        // A second start while the session is still running makes no new call.
        controller.startEnroll(0, null, new Intent());
        assertEquals(1, mSensor.enrollCalls.size());
        mSensor.acquired(22, 140);
        mSensor.error(1, 0);
        idle();
        // The error has ended the session, so a new start calls the sensor again, and its
        // completion is not partial despite the earlier acquired(22, 140).
        controller.startEnroll(0, null, new Intent());
        assertEquals(2, mSensor.enrollCalls.size());
        mSensor.progress(0);
        idle();
        assertEquals(Arrays.asList("error 1 false", "complete false"), mEvents);
    }

    @Test
    public void enrollOptionsFollowModeAndSetupWizard() {
        Intent setupWizard = new Intent().putExtra("firstRun", true);
        start(false, setupWizard);
        assertEquals(3, mSensor.enrollCalls.get(0).enrollReason);
        // firstRun without an enroll_reason selects 3 and writes it back into the intent.
        assertEquals(3, setupWizard.getIntExtra("enroll_reason", -1));
        assertArrayEquals(new int[0], mSensor.enrollCalls.get(0).disabledFeatures);

        start(true, new Intent().putExtra("enroll_reason", 1));
        // An explicit enroll_reason of 1 is kept, and single-angle mode adds disabled feature 2.
        assertEquals(1, mSensor.enrollCalls.get(1).enrollReason);
        assertArrayEquals(new int[] {2}, mSensor.enrollCalls.get(1).disabledFeatures);

        start(false, new Intent());
        // A plain intent gets reason 2.
        assertEquals(2, mSensor.enrollCalls.get(2).enrollReason);
    }
}
