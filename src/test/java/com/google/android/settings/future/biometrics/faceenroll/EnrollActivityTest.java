/*
 * Drives EnrollActivity through EnrollHost and its fake face sensor, and checks what the user sees
 * and what the screen hands back: header and footer text, the ring drawable, the calls made on the
 * sensor, the dialogs that follow errors, the confirmation intent, result codes, and the
 * OnboardingEvent carried in result intents. The helpers build launch intents and read events back
 * as their toString text, so assertions match substrings of that text. Several sensor codes are
 * the ones EnrollStateControllerTest pins, such as error 3 being the timeout.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.google.android.settings.future.biometrics.faceenroll.host.EnrollHost;
import com.google.android.settings.future.biometrics.faceenroll.host.FakeFaceService.EnrollCall;
import com.google.android.settings.future.biometrics.faceenroll.metrics.BiometricsLogger;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingEvent;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingScreenInfoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One test for each thing the screen does, through the activity as the system starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnrollActivityTest {

    /**
     * This auth token goes into every launchIntent, and tests compare it byte for byte with what
     * the sensor's enroll call and the confirmation intent receive.
     */
    private static final byte[] TOKEN = {1, 2, 3};

    private static Intent launchIntent() {
        return new Intent().putExtra("hw_auth_token", TOKEN);
    }

    private static Intent singleAngleIntent() {
        // Setting accessibility_diversity to false gives the single-angle screen, which shows the
        // accessibility title and sends disabled features {2} on its enroll call.
        return launchIntent().putExtra("accessibility_diversity", false);
    }

    private static Intent withEvent(Intent intent, OnboardingEvent event) {
        // Serializes the event with BiometricsLogger under its extra, so the screen starts with an
        // event and adds its own entries after the ones already in it.
        return intent.putExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES,
                BiometricsLogger.eventToMessageByteArray(event));
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String event(Intent intent) {
        // String.valueOf turns a missing event into "null", so a contains check fails as an
        // assertion instead of throwing.
        return String.valueOf(EnrollHost.event(intent));
    }

    private static String resultEvent(EnrollHost host) {
        return event(shadowOf(host.activity()).getResultIntent());
    }

    private static CharSequence dialogTitle() {
        return shadowOf(EnrollHost.dialog()).getTitle();
    }

    @Test
    public void opensMultiAngleScreenWithRing() {
        EnrollHost host = new EnrollHost(launchIntent());
        // With neither accessibility_diversity nor firstRun set, the screen is multi-angle and
        // outside setup, so it shows the centre-head header and a cancel footer.
        assertEquals(text(R.string.face_enrolling_center_head_circle), host.header().toString());
        assertEquals(text(R.string.face_enrolling_cancel), host.footerButton().getText());
        ImageView animationView = host.activity().findViewById(R.id.animation_view);
        assertTrue(animationView.getDrawable() instanceof TrafficLightDrawable);
        // A positive width shows the drawable was given bounds, not merely attached to the view.
        assertTrue(animationView.getDrawable().getBounds().width() > 0);
        // The default window has no left pane; largeWindowShowsBothPanes covers the unfolded
        // window.
        assertNull(host.activity().findViewById(R.id.left_pane));
    }

    @Test
    public void opensSingleAngleScreenInSetupWizard() {
        EnrollHost host = new EnrollHost(singleAngleIntent().putExtra("firstRun", true));
        assertEquals(text(R.string.face_enrolling_title_accessibility), host.header().toString());
        // Setting firstRun replaces the cancel footer with a do-it-later button.
        assertEquals(text(R.string.face_enrolling_do_it_later), host.footerButton().getText());
    }

    @Test
    @Config(qualifiers = EnrollHost.UNFOLDED)
    public void largeWindowShowsBothPanes() {
        EnrollHost host = new EnrollHost(launchIntent());
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.left_pane).getVisibility());
    }

    @Test
    public void surfaceStartsEnrollmentWithLaunchExtras() {
        EnrollHost host = new EnrollHost(singleAngleIntent().putExtra("debug_consent", true)
                .putExtra("firstRun", true).putExtra(Intent.EXTRA_USER_ID, 7));
        assertEquals(1, host.sensor.enrollCalls.size());
        EnrollCall call = host.sensor.enrollCalls.get(0);
        // Every launch extra reaches the enroll call: user 7 from EXTRA_USER_ID, the token,
        // single-angle features {2}, debug consent, and reason 3, which EnrollStateControllerTest
        // shows firstRun selects.
        assertEquals(7, call.userId);
        assertArrayEquals(TOKEN, call.token);
        assertArrayEquals(new int[] {2}, call.disabledFeatures);
        assertTrue(call.debugConsent);
        assertEquals(3, call.enrollReason);
    }

    @Test
    public void missingTokenIsReportedAsErrorOnceByOkOrBack() {
        // An intent without hw_auth_token opens the error dialog straight away; the event extra
        // gives the result an event to inspect.
        EnrollHost host = new EnrollHost(withEvent(new Intent(), new OnboardingEvent()));
        assertEquals(text(R.string.face_enrolling_error_dialog_title), dialogTitle());
        host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_FIRST_USER, host.resultCode());
        // The trailing comma anchors the match, because toString writes "errorCode=2,
        // screenInfos=..."; without the comma, an error code of 20 or 21 would also match.
        assertTrue(resultEvent(host).contains("errorCode=2,"));

        // Back cancels the dialog, which then is dismissed as well.
        EnrollHost back = new EnrollHost(withEvent(new Intent(), new OnboardingEvent()));
        EnrollHost.dialog().onBackPressed();
        back.idle(0);
        // A single screen entry shows that the cancel and the dismiss that follows it are recorded
        // once, not twice.
        assertEquals(1, EnrollHost.event(shadowOf(back.activity()).getResultIntent())
                .getScreenInfos().size());
    }

    @Test
    public void guidanceFollowsHelpCodesStagesAndArrow() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        // The third frame argument is the stage, as EnrollStateControllerTest shows, and stage 3
        // gives the tilt-up header.
        host.sensor.frame(0, 0, 3);
        host.idle(1600);
        assertEquals(text(R.string.face_enrolling_tilt_head_up), host.header().toString());
        // Four frames whose first argument is 4 leave the header unchanged, and the fifth switches
        // it to too_close, so this pins that count.
        for (int i = 0; i < 4; i++) {
            host.sensor.frame(4, 0, 3);
            host.idle(0);
        }
        assertEquals(text(R.string.face_enrolling_tilt_head_up), host.header().toString());
        host.sensor.frame(4, 0, 3);
        host.idle(0);
        assertEquals(text(R.string.face_enrolling_too_close), host.header().toString());

        host.sensor.acquired(1101, 0);
        host.sensor.frame(0, 0, 4);
        host.idle(1600);
        // After acquired(1101, 0), a stage-4 frame gives the tilt-down header instead.
        assertEquals(text(R.string.face_enrolling_tilt_head_down), host.header().toString());
    }

    @Test
    public void singleAngleAcquireShowsProgress() throws Exception {
        EnrollHost host = new EnrollHost(singleAngleIntent());
        host.sensor.frame(0, 0, 3);
        host.idle(0);
        // In single-angle mode the first frame shows a progress title, whereas multi-angle mode
        // shows a direction.
        assertEquals(text(R.string.face_enrolling_title_accessibility_progress),
                host.header().toString());
    }

    @Test
    public void acquiredPositionFillsItsSegmentPairAndVibrates() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        ImageView animationView = host.activity().findViewById(R.id.animation_view);
        RingPixels ring = new RingPixels(animationView.getDrawable());
        host.sensor.frame(0, 0, 3);
        host.idle(500);
        int enrolled = host.activity().getColor(R.color.face_enroll_ring_enrolled);
        // Stage 3 fills segments 2 and 7 with the enrolled colour and leaves segment 0 in the
        // not-acquired colour.
        assertEquals(host.activity().getColor(R.color.face_enroll_ring_not_acquired),
                ring.segmentColor(0));
        assertEquals(enrolled, ring.segmentColor(2));
        assertEquals(enrolled, ring.segmentColor(7));
        // A recorded vibration attribute shows that the acquire made the device vibrate.
        assertNotNull(shadowOf(host.activity().getSystemService(Vibrator.class))
                .getVibrationAttributesFromLastVibration());
    }

    @Test
    public void completionStartsConfirmationWithExtrasAndEvent() throws Exception {
        EnrollHost host = new EnrollHost(withEvent(launchIntent(), new OnboardingEvent()));
        // progress(0) means no steps remain, which completes enrollment.
        host.sensor.progress(0);
        host.idle(400);
        // By this point the camera preview has faded to zero alpha.
        assertEquals(0f, host.activity().findViewById(R.id.surface_view).getAlpha(), 0f);
        ShadowActivity.IntentForResult started = host.takeStartedScreen();
        assertEquals("com.google.android.settings.action.CONFIRM_FACE_ENROLLMENT",
                started.intent.getAction());
        assertEquals("com.android.settings", started.intent.getPackage());
        assertArrayEquals(TOKEN, started.intent.getByteArrayExtra("hw_auth_token"));
        // The forwarded event holds an entry for screen 3 whose actions are [1].
        assertTrue(event(started.intent).contains("screen=3,"));
        assertTrue(event(started.intent).contains("actions=[1]"));

        // When confirmation returns OK, this screen also finishes with OK.
        host.returnResult(Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, host.resultCode());
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void partialEnrollmentDialogConfirms() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        // An acquired(22, …) call before completion makes the enrollment partial, as the
        // controller test shows, so the partial dialog opens instead of confirmation starting at
        // once.
        host.sensor.acquired(22, 140);
        host.sensor.progress(0);
        host.idle(0);
        assertEquals(text(R.string.face_enroll_partial_dialog_title), dialogTitle());
        host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button goes on to the confirmation screen.
        assertEquals("com.google.android.settings.action.CONFIRM_FACE_ENROLLMENT",
                host.takeStartedScreen().intent.getAction());
    }

    @Test
    public void partialEnrollmentTryAgainRemovesAndRestarts() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        EnrollActivity first = host.activity();
        host.sensor.acquired(22, 144);
        host.sensor.progress(0);
        host.idle(0);
        // Try again removes the partial enrollment once and recreates the screen, which then makes
        // a second enroll call.
        host.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, host.sensor.removeAllCount);
        assertNotSame(first, host.activity());
        assertEquals(2, host.sensor.enrollCalls.size());
    }

    @Test
    public void multiAngleTimeoutOffersFastSetup() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        // Error 3 is the timeout, and in multi-angle mode its dialog offers fast setup.
        host.sensor.error(3, 0);
        host.idle(0);
        assertEquals(text(R.string.face_enroll_timeout_dialog_title), dialogTitle());
        host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.face_enrolling_title_accessibility), host.header().toString());
        // Fast setup reopens in single-angle mode, with the accessibility header and features {2}
        // on the second enroll call.
        assertArrayEquals(new int[] {2}, host.sensor.enrollCalls.get(1).disabledFeatures);
    }

    @Test
    public void singleAngleTimeoutButtons() throws Exception {
        EnrollHost host = new EnrollHost(singleAngleIntent());
        EnrollActivity first = host.activity();
        host.sensor.error(3, 0);
        host.idle(0);
        assertEquals(text(R.string.face_enroll_timeout_dialog_accessibility_title), dialogTitle());
        // The negative button restarts with a new activity; the positive button, after a second
        // timeout, finishes with result 2.
        host.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotSame(first, host.activity());
        assertEquals(2, host.sensor.enrollCalls.size());

        host.sensor.error(3, 0);
        host.idle(0);
        host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, host.resultCode());
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void vendorError1003FinishesWithResult2() throws Exception {
        EnrollHost host = new EnrollHost(launchIntent());
        host.sensor.error(8, 3);
        host.idle(0);
        // As with the single-angle timeout's positive button, OK on this dialog ends with result
        // 2.
        host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, host.resultCode());
    }

    @Test
    public void cancelButtonCancelsAndRemoves() {
        EnrollHost host = new EnrollHost(withEvent(launchIntent(), new OnboardingEvent()));
        // The cancel footer cancels and removes once each, finishes with result 2, and records
        // action 2 in the event.
        host.footerButton().performClick();
        host.idle(0);
        assertEquals(2, host.resultCode());
        assertEquals(1, host.sensor.cancelCount);
        assertEquals(1, host.sensor.removeAllCount);
        assertTrue(resultEvent(host).contains("actions=[2]"));
    }

    @Test
    public void backHidesPreviewAndCancels() {
        EnrollHost host = new EnrollHost(launchIntent());
        // Back hides the preview and cancels the sensor, but unlike the footer it reports
        // RESULT_CANCELED, and no removal is checked.
        host.activity().onBackPressed();
        assertEquals(View.GONE, host.activity().findViewById(R.id.surface_view).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
        assertTrue(host.activity().isFinishing());
        assertEquals(1, host.sensor.cancelCount);
    }

    @Test
    public void leavingTheScreenCancelsWithResult3OutsideSetupWizard() {
        EnrollHost host = new EnrollHost(launchIntent());
        // Leaving the screen outside setup gives result 3 and removes once; with firstRun set, the
        // same step gives RESULT_CANCELED.
        host.leave();
        assertEquals(3, host.resultCode());
        assertTrue(host.activity().isFinishing());
        assertEquals(1, host.sensor.removeAllCount);

        EnrollHost setup = new EnrollHost(launchIntent().putExtra("firstRun", true));
        setup.leave();
        assertEquals(Activity.RESULT_CANCELED, setup.resultCode());
        assertTrue(setup.activity().isFinishing());
    }

    @Test
    @Config(qualifiers = EnrollHost.FOLDED)
    public void unfoldingEndsEnrollmentWithToast() {
        EnrollHost host = new EnrollHost(launchIntent());
        // Under the FOLDED qualifier, unfolding shows a toast, hides the decor view and finishes
        // with RESULT_CANCELED.
        host.fold(false);
        assertEquals(text(R.string.face_enrolling_posture_changed_message),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.activity().getWindow().getDecorView().getVisibility());
        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
    }

    @Test
    @Config(qualifiers = EnrollHost.FOLDED)
    public void configurationChangeWithoutFoldEndsWithoutToast() {
        EnrollHost host = new EnrollHost(launchIntent());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration config = host.activity().getResources().getConfiguration();
        // A landscape change on its own still finishes the screen, but shows no toast and leaves
        // the decor view visible.
        host.activity().onConfigurationChanged(config);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, host.activity().getWindow().getDecorView().getVisibility());
        assertTrue(host.activity().isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void wrongPostureOpensGuidanceWhoseResultRestarts() {
        EnrollHost host = new EnrollHost(launchIntent());
        EnrollActivity first = host.activity();
        // Under the mcc999 qualifier the screen opens posture guidance first, and makes no enroll
        // call until guidance answers.
        assertEquals("com.android.settings/.FacePostureGuidance",
                host.takeStartedScreen().intent.getComponent().flattenToShortString());
        assertEquals(0, host.sensor.enrollCalls.size());
        // An OK result from guidance recreates the screen.
        host.returnResult(Activity.RESULT_OK);
        assertNotSame(first, host.activity());

        // The screen was recreated without an event; guidance then hands one back.
        shadowOf(host.activity()).receiveResult(host.takeStartedScreen().intent,
                Activity.RESULT_OK, withEvent(new Intent(), new OnboardingEvent()));
        host.idle(0);
        host.activity().onBackPressed();
        // endsWith matches the tail of toString: the last entry's actions=[3], that entry's
        // closing brace, the list's closing bracket and the event's closing brace.
        assertTrue(resultEvent(host).endsWith("actions=[3]}]}"));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void guidanceCanceledEndsEnrollment() {
        EnrollHost host = new EnrollHost(launchIntent());
        // A canceled guidance result ends enrollment with RESULT_CANCELED.
        host.returnResult(Activity.RESULT_CANCELED);
        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());
    }

    @Test
    public void onboardingEventKeepsActionsAcrossRecreation() throws Exception {
        OnboardingEvent earlier = new OnboardingEvent();
        // This earlier screen-1 entry must stay first in the result.
        earlier.addScreenInfo(new OnboardingScreenInfoEvent(1, 10, new int[] {1}));
        EnrollHost host = new EnrollHost(withEvent(launchIntent(), earlier));
        host.sensor.error(3, 0);
        host.idle(0);
        // After a timeout, try again and then cancel, the last entry's actions are [15, 2], with 2
        // being the cancel footer's action, so actions survive recreation in order.
        host.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        host.footerButton().performClick();
        String event = resultEvent(host);
        // Passing the event as the message prints the actual text when a check fails.
        assertTrue(event, event.startsWith(
                "OnboardingEvent{errorCode=0, screenInfos=[OnboardingScreenInfoEvent{screen=1,"));
        assertTrue(event, event.contains("screen=3,"));
        assertTrue(event, event.endsWith("actions=[15, 2]}]}"));
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void previewHasFixedSizeAndDensityScale() {
        EnrollHost host = new EnrollHost(launchIntent());
        View surface = host.activity().findViewById(R.id.surface_view);
        assertEquals(720, surface.getMeasuredWidth());
        assertEquals(720, surface.getMeasuredHeight());
        // xxxhdpi is 640 dpi, so the expected scale is 640/420, about 1.524, within 0.001, while
        // the measured size stays 720 by 720.
        assertEquals(640 / 420f, surface.getScaleX(), 0.001f);
    }
}
