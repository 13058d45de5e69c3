/*
 * The host's part for EnrollActivity under Robolectric, which plays the system: it registers the
 * face sensor stand-in, starts the activity with its launch intent, creates the preview surface
 * (Robolectric's SurfaceView holder never calls surfaceCreated) and does so again for the
 * activity that a recreation brings.
 */
package com.google.android.settings.future.biometrics.faceenroll.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.settings.future.biometrics.faceenroll.EnrollActivity;
import com.google.android.settings.future.biometrics.faceenroll.R;
import com.google.android.settings.future.biometrics.faceenroll.metrics.BiometricsLogger;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingEvent;
import com.google.android.setupdesign.GlifLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;

public final class EnrollHost {

    /** Qualifiers of a folded phone and of an unfolded inner screen. */
    public static final String FOLDED = "sw411dp-w411dp-h891dp-port";
    public static final String UNFOLDED = "sw841dp-w841dp-h900dp-land";

    /** 2026-08-01 00:00 UTC. */
    private static final long DEVICE_TIME_MILLIS = 1785542400000L;

    public final FakeFaceService sensor;
    private final ActivityController<EnrollActivity> mController;
    private EnrollActivity mSurfaceOwner;
    private ShadowActivity.IntentForResult mLastStarted;

    /** Registers the face sensor, starts the screen with the intent and creates its surface. */
    public EnrollHost(Intent intent) {
        // The ring's TimeAnimator never ends: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // A device's wall clock reads a date, not the few milliseconds Robolectric starts at.
        SystemClock.setCurrentTimeMillis(DEVICE_TIME_MILLIS);
        sensor = FakeFaceService.register();
        mController = Robolectric.buildActivity(EnrollActivity.class, intent).setup();
        createSurface();
        idle(0);
    }

    /** The activity on screen now, the new one after a recreation. */
    public EnrollActivity activity() {
        return mController.get();
    }

    /**
     * Lets the main thread run for the given time, at least one frame so that the views are laid
     * out, then creates a recreated screen's surface.
     */
    public void idle(long millis) {
        final Duration frame = ShadowChoreographer.getFrameDelay();
        try {
            // Frame by frame, so that animations see the time pass.
            for (long t = 0; t == 0 || t < millis; t += frame.toMillis()) {
                shadowOf(Looper.getMainLooper()).idleFor(frame);
            }
        } catch (NullPointerException e) {
            // Robolectric's recreate gives the new window focus before its first frame, which the
            // paused choreographer has not drawn yet: draw it, then finish the recreation.
            if (mController.get() == mSurfaceOwner) {
                throw e;
            }
            shadowOf(Looper.getMainLooper()).idleFor(frame);
            mController.windowFocusChanged(true).topActivityResumed(true);
        }
        if (mController.get() != mSurfaceOwner) {
            createSurface();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void createSurface() {
        mSurfaceOwner = mController.get();
        final SurfaceView view = mSurfaceOwner.findViewById(R.id.surface_view);
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    public CharSequence header() {
        return layout().getHeaderTextView().getText();
    }

    public CharSequence description() {
        return layout().getDescriptionTextView().getText();
    }

    /** The footer bar's button. */
    public Button footerButton() {
        for (View view : allViews(layout())) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        return null;
    }

    private static ArrayList<View> allViews(View view) {
        final ArrayList<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(allViews(group.getChildAt(i)));
            }
        }
        return views;
    }

    private GlifLayout layout() {
        return activity().findViewById(R.id.setup_wizard_layout);
    }

    /** The dialog on screen, or null. */
    public static AlertDialog dialog() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE, _NEGATIVE) of the open dialog. */
    public void tapDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle(0);
    }

    /** The screen leaves the foreground for good, as when the user goes home. */
    public void leave() {
        mController.pause().stop();
        idle(0);
    }

    /** Folds or unfolds the device: the screen's configuration changes to the other size. */
    public void fold(boolean folded) {
        RuntimeEnvironment.setQualifiers("+" + (folded ? FOLDED : UNFOLDED));
        mController.configurationChange();
        idle(0);
    }

    /** The screen this one started for a result since the last call, or null. */
    public ShadowActivity.IntentForResult takeStartedScreen() {
        final ShadowActivity.IntentForResult started =
                shadowOf(activity()).getNextStartedActivityForResult();
        if (started != null) {
            mLastStarted = started;
        }
        return started;
    }

    /** The screen started last (the confirmation screen or guidance) returns a result code. */
    public void returnResult(int resultCode) {
        takeStartedScreen();
        shadowOf(activity()).receiveResult(mLastStarted.intent, resultCode, new Intent());
        idle(0);
    }

    public int resultCode() {
        return shadowOf(activity()).getResultCode();
    }

    /** The onboarding event that an intent carries as bytes, or null. */
    public static OnboardingEvent event(Intent intent) {
        return intent == null ? null : BiometricsLogger.messageByteArrayToEvent(intent
                .getByteArrayExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES));
    }
}
