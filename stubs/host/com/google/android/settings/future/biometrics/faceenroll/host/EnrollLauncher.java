/*
 * The start: plays the system's and the user's part for EnrollActivity under Robolectric. Run it
 * with `mvn -q test -Dtest=EnrollLauncher -Dscript=FILE [-Dshots=DIR]`. It builds the launch
 * intent from the script, starts the screen with the face sensor stand-in, plays the script's
 * steps in order and prints what the screen shows, and what the sensor and the vibrator were
 * given, after each one. Its name is not a test's, so the plain test command does not run it.
 */
package com.google.android.settings.future.biometrics.faceenroll.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemVibrator;
import android.view.PixelCopy;
import android.view.View;
import android.widget.Button;

import com.google.android.settings.future.biometrics.faceenroll.metrics.BiometricsLogger;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemVibrator;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = EnrollHost.FOLDED + "-420dpi", shadows = EnrollLauncher.VibratorLog.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnrollLauncher {

    /** Robolectric's vibrator, which also keeps the effect of each vibration for the printout. */
    @Implements(value = SystemVibrator.class, isInAndroidSdk = false)
    public static class VibratorLog extends ShadowSystemVibrator {
        /**
         * Unlike the platform's SystemVibrator, this shadow keeps every effect in a static list
         * shared by all instances. printDevice walks the list by index with mVibrationsShown, and
         * nothing in this class clears it.
         */
        static final List<Object> sEffects = new ArrayList<>();

        @Implementation(minSdk = 31)
        @Override
        protected void vibrate(int uid, String opPkg,
                @ClassName("android.os.VibrationEffect") Object effect, String reason,
                @ClassName("android.os.VibrationAttributes") Object attributes) {
            sEffects.add(effect);
            super.vibrate(uid, opPkg, effect, reason, attributes);
        }
    }

    private final Intent mIntent = new Intent();
    private EnrollHost mHost;
    private int mToastCount;
    private int mEnrollsShown;
    private int mCancelsShown;
    private int mRemovalsShown;
    private int mVibrationsShown;
    private boolean mFinishShown;
    private int mShot;

    @Test
    public void run() throws Exception {
        final List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
        for (String line : lines) {
            final String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (!intentStep(words)) {
                if (mHost == null) {
                    start();
                }
                System.out.println("> " + line.trim());
                step(words);
                print();
            }
        }
        if (mHost == null) {
            start();
        }
    }

    /** Steps that build the launch intent, before the screen starts. */
    private boolean intentStep(String[] w) {
        switch (w[0]) {
            case "token":
                mIntent.putExtra("hw_auth_token", HexFormat.of().parseHex(w[1]));
                return true;
            case "event":
                mIntent.putExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES,
                        BiometricsLogger.eventToMessageByteArray(new OnboardingEvent()));
                return true;
            case "extra":
                if (w[2].equals("true") || w[2].equals("false")) {
                    mIntent.putExtra(w[1], Boolean.parseBoolean(w[2]));
                } else {
                    mIntent.putExtra(w[1], Integer.parseInt(w[2]));
                }
                return true;
            case "device":
                // Robolectric qualifiers added to the device, as EnrollHost.fold adds its own.
                RuntimeEnvironment.setQualifiers("+" + w[1]);
                return true;
            default:
                return false;
        }
    }

    private void start() throws IOException {
        System.out.println("> start " + extras(mIntent.getExtras()));
        mHost = new EnrollHost(mIntent);
        print();
    }

    private void step(String[] w) throws Exception {
        final FakeFaceService sensor = mHost.sensor;
        switch (w[0]) {
            case "frame":
                sensor.frame(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0,
                        Integer.parseInt(w[1]));
                break;
            case "acquired":
                sensor.acquired(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
                break;
            case "progress":
                sensor.progress(Integer.parseInt(w[1]));
                break;
            case "error":
                sensor.error(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
                break;
            case "wait":
                mHost.idle(Long.parseLong(w[1]));
                return;
            case "tap":
                mHost.footerButton().performClick();
                break;
            case "back":
                if (EnrollHost.dialog() != null) {
                    EnrollHost.dialog().onBackPressed();
                } else {
                    mHost.activity().onBackPressed();
                }
                break;
            case "dialog":
                mHost.tapDialogButton(w[1].equals("positive")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
                return;
            case "leave":
                mHost.leave();
                return;
            case "fold":
            case "unfold":
                mHost.fold(w[0].equals("fold"));
                return;
            case "result":
                mHost.returnResult(Integer.parseInt(w[1]));
                return;
            default:
                throw new IllegalArgumentException("Unknown step: " + w[0]);
        }
        mHost.idle(0);
    }

    private void print() throws IOException {
        System.out.println("  header: " + mHost.header());
        System.out.println("  description: " + mHost.description());
        final Button button = mHost.footerButton();
        if (button != null && button.getVisibility() == View.VISIBLE) {
            System.out.println("  footer button: " + button.getText());
        }
        final AlertDialog dialog = EnrollHost.dialog();
        if (dialog != null) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " | "
                    + shadowOf(dialog).getMessage() + " | ["
                    + buttonText(dialog, AlertDialog.BUTTON_POSITIVE) + "] ["
                    + buttonText(dialog, AlertDialog.BUTTON_NEGATIVE) + "]");
        }
        if (ShadowToast.shownToastCount() != mToastCount) {
            mToastCount = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        printDevice();
        final ShadowActivity.IntentForResult started = mHost.takeStartedScreen();
        if (started != null) {
            System.out.println("  started: action=" + started.intent.getAction()
                    + " package=" + started.intent.getPackage()
                    + " component=" + started.intent.getComponent()
                    + " extras=" + extras(started.intent.getExtras())
                    + " event=" + EnrollHost.event(started.intent));
        }
        if (mHost.activity().isFinishing() && !mFinishShown) {
            mFinishShown = true;
            final Intent result = shadowOf(mHost.activity()).getResultIntent();
            System.out.println("  finished: result=" + mHost.resultCode()
                    + " event=" + EnrollHost.event(result));
        }
        shot();
    }

    /**
     * What the face sensor and the vibrator were given since the last print. A session ends
     * (cancel, removal) before the next one starts, so the calls of one step print in that order.
     */
    private void printDevice() {
        final FakeFaceService sensor = mHost.sensor;
        for (; mCancelsShown < sensor.cancelCount; mCancelsShown++) {
            System.out.println("  sensor: cancel");
        }
        for (; mRemovalsShown < sensor.removeAllCount; mRemovalsShown++) {
            System.out.println("  sensor: remove all");
        }
        for (; mEnrollsShown < sensor.enrollCalls.size(); mEnrollsShown++) {
            final FakeFaceService.EnrollCall call = sensor.enrollCalls.get(mEnrollsShown);
            System.out.println("  sensor: enroll user=" + call.userId
                    + " token=" + HexFormat.of().formatHex(call.token)
                    + " disabledFeatures=" + Arrays.toString(call.disabledFeatures)
                    + " debugConsent=" + call.debugConsent + " reason=" + call.enrollReason);
        }
        for (; mVibrationsShown < VibratorLog.sEffects.size(); mVibrationsShown++) {
            System.out.println("  vibrated: " + VibratorLog.sEffects.get(mVibrationsShown));
        }
    }

    private static String buttonText(AlertDialog dialog, int which) {
        final Button button = dialog.getButton(which);
        return button == null ? "" : button.getText().toString();
    }

    private static String extras(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        final StringBuilder out = new StringBuilder("{");
        for (String key : extras.keySet()) {
            final Object value = extras.get(key);
            if (key.equals(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES)) {
                continue;
            }
            out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(
                    value instanceof byte[] ? HexFormat.of().formatHex((byte[]) value) : value);
        }
        return out.append('}').toString();
    }

    /** With -Dshots=DIR, writes a PNG of the screen. */
    private void shot() throws IOException {
        final String dir = System.getProperty("shots");
        if (dir == null || dir.isEmpty()) {
            return;
        }
        final View decor = mHost.activity().getWindow().getDecorView();
        final Bitmap bitmap =
                Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // PixelCopy renders each view into its own display list, as the device's renderer does.
        PixelCopy.request(mHost.activity().getWindow(), bitmap, result -> { },
                new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        new File(dir).mkdirs();
        try (FileOutputStream out =
                new FileOutputStream(new File(dir, String.format("step-%02d.png", mShot++)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
