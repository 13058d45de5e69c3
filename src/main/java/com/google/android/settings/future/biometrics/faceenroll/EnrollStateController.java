/*
 * Runs one face enrollment session on FaceManager and turns its callbacks into simpler events for
 * registered listeners. startEnroll fixes the enroll reason on the intent, builds
 * FaceEnrollOptions and starts enrollment with mEnrollmentCallback. That callback reports stage
 * changes, position cues, help text, errors and completion, and each one fans out to every
 * Listener in mListeners. mEnrollState is shared by startEnroll, ensureCanceled and the callback:
 * it becomes ENROLLING when enrollment starts and leaves that state only through the callback's
 * error or completion paths. Help codes are translated to local strings before they are passed on,
 * and the framework text is used when no local string exists.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricFaceConstants;
import android.hardware.face.FaceEnrollCell;
import android.hardware.face.FaceEnrollOptions;
import android.hardware.face.FaceManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.google.android.setupcompat.util.WizardManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class EnrollStateController {

    private static final String TAG = "FaceEnroll/EnrollStateController";

    private final Context mContext;

    private final FaceManager mFaceManager;
    /**
     * Passed unchanged to every enroll call this controller makes.
     */
    private final byte[] mHardwareAuthToken;
    private final boolean mIsDebugConsentGiven;
    private final int[] mDisabledFeatures;

    /**
     * Listeners are notified in the order they were added.
     */
    final List<Listener> mListeners;

    private CancellationSignal mCancellationSignal;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one of the four ENROLL_STATE values below. It is IDLE only until the first
     * startEnroll, since no path here sets it back.
     */
    int mEnrollState = ENROLL_STATE_IDLE;
    private static final int ENROLL_STATE_IDLE = 0;
    private static final int ENROLL_STATE_ENROLLING = 1;
    private static final int ENROLL_STATE_ERROR = 2;
    private static final int ENROLL_STATE_COMPLETED = 3;

    /**
     * The last nonzero stage reported by the framework. It starts at 0 and only onEnrollmentStage
     * changes it.
     */
    private int mCurrentStage = 0;

    /**
     * Set by the partial-enrollment help codes, cleared by each startEnroll, and handed to
     * onEnrollmentComplete.
     */
    boolean mIsPartialEnroll;

    /**
     * FaceManager is fetched once here. hardwareAuthToken and isDebugConsentGiven are forwarded to
     * each enroll call.
     */
    public EnrollStateController(Context context, byte[] hardwareAuthToken,
            boolean isDebugConsentGiven, boolean isSingleAngle) {
        mContext = context;
        mFaceManager = context.getSystemService(FaceManager.class);
        mHardwareAuthToken = hardwareAuthToken;
        mIsDebugConsentGiven = isDebugConsentGiven;
        if (isSingleAngle) {
            // Single-angle enrollment goes to FaceManager.enroll with the diversity requirement
            // disabled. Otherwise no feature is disabled.
            mDisabledFeatures =
                    new int[] {BiometricFaceConstants.FEATURE_REQUIRE_REQUIRE_DIVERSITY};
        } else {
            mDisabledFeatures = new int[] {};

        }
        mListeners = new ArrayList<>();
    }

    void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Drops every registered listener at once; there is no argument to choose which one.
     */
    void removeListener() {
        mListeners.clear();
    }

    /**
     * Calls are ignored while a session is ENROLLING, so a restart after ensureCanceled only goes
     * through once the callback has moved the state to ERROR or COMPLETED. The caller's intent is
     * changed in place: a missing or -1 enroll_reason is replaced before toFaceEnrollOptions reads
     * it. For example, a plain Settings launch gets ENROLL_REASON_SETTINGS.
     */
    void startEnroll(int userId, Surface surface, Intent intent) {
        if (mEnrollState == ENROLL_STATE_ENROLLING) {
            Log.d(TAG, "Already enrolling");
            return;
        }

        if (intent.getIntExtra("enroll_reason", -1) == -1) {
            // enroll reason was not set via intent extras, let's pick the right one now.
            intent.putExtra("enroll_reason",
                    WizardManagerHelper.isAnySetupWizard(intent)
                        ? FaceEnrollOptions.ENROLL_REASON_SUW
                        : FaceEnrollOptions.ENROLL_REASON_SETTINGS);
        }

        // A fresh CancellationSignal per session means ensureCanceled cancels only the current
        // enrollment. The partial flag is cleared before any callback of the new session can set
        // it.
        mCancellationSignal = new CancellationSignal();
        mIsPartialEnroll = false;
        mFaceManager.enroll(userId, mHardwareAuthToken, mCancellationSignal,
                mEnrollmentCallback, mDisabledFeatures, surface, mIsDebugConsentGiven,
                toFaceEnrollOptions(intent));
        mEnrollState = ENROLL_STATE_ENROLLING;
    }

    /**
     * Reads the extra back from the intent. UNKNOWN is set first and replaced by any value other
     * than -1, so a missing extra yields ENROLL_REASON_UNKNOWN.
     */
    private FaceEnrollOptions toFaceEnrollOptions(Intent intent) {
        int enrollReason = intent.getIntExtra("enroll_reason", -1);
        FaceEnrollOptions.Builder faceEnrollOptionsBuilder = new FaceEnrollOptions.Builder();
        faceEnrollOptionsBuilder.setEnrollReason(FaceEnrollOptions.ENROLL_REASON_UNKNOWN);
        if (enrollReason != -1) {
            faceEnrollOptionsBuilder.setEnrollReason(enrollReason);
        }
        return faceEnrollOptionsBuilder.build();
    }

    /**
     * Clears all pending work on the main-thread handler, then cancels the framework enrollment
     * only while one is running. This method does not change mEnrollState itself.
     */
    void ensureCanceled() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCancellationSignal != null && mEnrollState == ENROLL_STATE_ENROLLING) {
            mCancellationSignal.cancel();
        }
    }

    /**
     * Removes every face enrollment of userId; the result arrives on removalCallback and does not
     * touch mEnrollState.
     */
    void removeEnrollments(int userId, FaceManager.RemovalCallback removalCallback) {
        mFaceManager.removeAll(userId, removalCallback);
    }

    /**
     * True only after a progress callback reports zero remaining. A later error or a new
     * startEnroll changes the state again.
     */
    boolean isEnrollmentComplete() {
        return mEnrollState == ENROLL_STATE_COMPLETED;
    }

    int getCurrentStage() {
        return mCurrentStage;
    }

    /**
     * Stage 0 is ignored and a repeated stage is not reported again. For example, frames with
     * stages 0, 1, 1, 2 notify listeners with (0, 1) and then (1, 2).
     */
    final void onEnrollmentStage(int stage) {
        if (stage != 0) {
            int oldStage = mCurrentStage;
            if (oldStage != stage) {
                mCurrentStage = stage;
                for (Listener listener : mListeners) {
                    listener.onStageChanged(oldStage, stage);
                }
            }
        }
    }

    final void onUserAcquired(int yIndex) {
        for (Listener listener : mListeners) {
            listener.onUserAcquired(yIndex);
        }
    }

    final void onUserNotDetected() {
        for (Listener listener : mListeners) {
            listener.onUserNotDetected();
        }
    }

    final void onUserTooHigh() {
        for (Listener listener : mListeners) {
            listener.onUserTooHigh();
        }
    }

    final void onUserTooLow() {
        for (Listener listener : mListeners) {
            listener.onUserTooLow();
        }
    }

    final void onUserTooLeft() {
        for (Listener listener : mListeners) {
            listener.onUserTooLeft();
        }
    }

    final void onUserTooRight() {
        for (Listener listener : mListeners) {
            listener.onUserTooRight();
        }
    }

    /**
     * Help is forwarded only when there is a message. The message is null when the framework sent
     * no text and the code has no local string. The detail is passed through as is.
     */
    final void onHelpReceived(int helpMsgId, CharSequence helpMsg, CharSequence helpDetail) {
        if (helpMsg != null) {
            for (Listener listener : mListeners) {
                listener.onEnrollmentHelp(helpMsgId, helpMsg, helpDetail);
            }
        }
    }

    final Pair<CharSequence, CharSequence> translateHelpMessage(
            int helpMsgId, CharSequence helpString) {
        String message = null;
        String detail = null;
        switch (helpMsgId) {
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_DARK:
                message = mContext.getString(R.string.face_enrolling_too_dark);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_SENSOR_DIRTY:
                message = mContext.getString(R.string.face_enrolling_sensor_dirty);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_CLOSE:
                message = mContext.getString(R.string.face_enrolling_too_close);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_FAR:
                message = mContext.getString(R.string.face_enrolling_too_far);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_HIGH:
                message = mContext.getString(R.string.face_enrolling_too_high);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_LOW:
                message = mContext.getString(R.string.face_enrolling_too_low);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_RIGHT:
                message = mContext.getString(R.string.face_enrolling_too_left);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_TOO_LEFT:
                message = mContext.getString(R.string.face_enrolling_too_right);
                break;
            case BiometricFaceConstants.FACE_ACQUIRED_POOR_GAZE:
                message = mContext.getString(R.string.face_enrolling_poor_gaze);
                break;
        }
        // For a code not listed above, such as FACE_ACQUIRED_TOO_BRIGHT, the framework helpString
        // is returned unchanged, and it may be null.
        return new Pair<>(
                message != null ? message : helpString,
                detail);
    }

    /**
     * The events this controller fans out. All of them are invoked from mEnrollmentCallback or
     * from the dispatch helpers above.
     */
    interface Listener {

        void onUserAcquired(int yIndex);

        void onUserNotDetected();

        void onUserTooHigh();

        void onUserTooLow();

        void onUserTooLeft();

        void onUserTooRight();

        void onStageChanged(int oldStage, int newStage);

        void onEnrollmentHelp(int helpMsgId, CharSequence helpString, CharSequence detail);

        void onEnrollmentError(int errMsgId, boolean isTimeout);

        void onEnrollmentComplete(boolean isPartialEnroll);
    }

    /**
     * Supplies no-op defaults for the optional events. onUserAcquired, onStageChanged and
     * onEnrollmentError are left for each subclass to implement.
     */
    abstract static class AbstractListener implements Listener {

        @Override
        public void onUserNotDetected() {}

        @Override
        public void onUserTooHigh() {}

        @Override
        public void onUserTooLow() {}

        @Override
        public void onUserTooLeft() {}

        @Override
        public void onUserTooRight() {}

        @Override
        public void onEnrollmentHelp(int helpMsgId, CharSequence helpString, CharSequence detail) {}

        @Override
        public void onEnrollmentComplete(boolean isPartialEnroll) {}
    }

    /**
     * The framework callback for the session started in startEnroll. It is the only code that
     * moves mEnrollState to ERROR or COMPLETED.
     */
    private final FaceManager.EnrollmentCallback mEnrollmentCallback
            = new FaceManager.EnrollmentCallback() {

        @Override
        public void onEnrollmentFrame(int helpMsgId, CharSequence helpString,
                FaceEnrollCell cell, int stage, float pan, float tilt, float distance) {
            // The stage is dispatched before the frame's help code, so listeners see a stage
            // change before the position cues of the same frame.
            onEnrollmentStage(stage);
            onEnrollmentHelp(helpMsgId, helpString);
        }

        @Override
        public void onEnrollmentError(int errMsgId, CharSequence errString) {
            // The error is recorded before listeners run, so a listener may call startEnroll again
            // from inside onEnrollmentError.
            mEnrollState = ENROLL_STATE_ERROR;
            // Only FACE_ERROR_TIMEOUT sets the timeout flag; every other error code reports false.
            final boolean timeout = errMsgId == BiometricFaceConstants.FACE_ERROR_TIMEOUT;
            for (Listener listener : mListeners) {
                listener.onEnrollmentError(errMsgId, timeout);
            }
        }

        @Override
        public void onEnrollmentHelp(int helpMsgId, CharSequence helpString) {
            Log.d(TAG, "Acquired: " + helpMsgId + ", " + helpString);

            // Translation runs for every code, even for branches that ignore the message, such as
            // the 1101 to 1120 range.
            Pair<CharSequence, CharSequence> translated =
                    translateHelpMessage(helpMsgId, helpString);
            CharSequence message = translated.first;
            CharSequence helpDetail = translated.second;

            // Code 0 reports acquisition with yIndex -1. Codes 1101–1120 map in blocks of five to
            // yIndex 0, 1, 3 and 4, with no 2; for example, 1107 gives 1. Codes that have a
            // position listener also pass their message to onHelpReceived.
            switch (helpMsgId) {
                case BiometricFaceConstants.FACE_ACQUIRED_GOOD:
                    onUserAcquired(-1);
                    break;
                case BiometricFaceConstants.FACE_ACQUIRED_INSUFFICIENT:
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_BRIGHT:
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_DARK:
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_CLOSE:
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_FAR:
                case BiometricFaceConstants.FACE_ACQUIRED_POOR_GAZE:
                case BiometricFaceConstants.FACE_ACQUIRED_NOT_DETECTED:
                case BiometricFaceConstants.FACE_ACQUIRED_PAN_TOO_EXTREME:
                case BiometricFaceConstants.FACE_ACQUIRED_TILT_TOO_EXTREME:
                case BiometricFaceConstants.FACE_ACQUIRED_ROLL_TOO_EXTREME:
                case BiometricFaceConstants.FACE_ACQUIRED_FACE_OBSCURED:
                case BiometricFaceConstants.FACE_ACQUIRED_SENSOR_DIRTY:
                    // Each of these codes counts as the user not being detected in a usable pose,
                    // and its help text is also offered to listeners.
                    onUserNotDetected();
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_HIGH:
                    onUserTooLow();
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_LOW:
                    onUserTooHigh();
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_RIGHT:
                    onUserTooRight();
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
                case BiometricFaceConstants.FACE_ACQUIRED_TOO_LEFT:
                    onUserTooLeft();
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
                case 1101:
                case 1102:
                case 1103:
                case 1104:
                case 1105:
                    onUserAcquired(0);
                    break;
                case 1106:
                case 1107:
                case 1108:
                case 1109:
                case 1110:
                    onUserAcquired(1);
                    break;
                case 1111:
                case 1112:
                case 1113:
                case 1114:
                case 1115:
                    onUserAcquired(3);
                    break;
                case 1116:
                case 1117:
                case 1118:
                case 1119:
                case 1120:
                    onUserAcquired(4);
                    break;
                case 1140:
                case 1144:
                case 1151:
                    // These codes only mark the enrollment as partial
                    mIsPartialEnroll = true;
                    break;
                // Codes not listed above, including unknown vendor codes, produce only help text
                // and no position event. Help with a null message is then dropped in
                // onHelpReceived.
                default:
                    onHelpReceived(helpMsgId, message, helpDetail);
                    break;
            }
        }

        @Override
        public void onEnrollmentProgress(int remaining) {
            // Only remaining == 0 counts as completion. Listeners run before the state changes, so
            // isEnrollmentComplete() is still false inside onEnrollmentComplete. The partial flag
            // carries whatever earlier help codes of this session set.
            if (remaining == 0) {
                int count = mListeners.size();
                for (int i = 0; i < count; i++) {
                    mListeners.get(i).onEnrollmentComplete(mIsPartialEnroll);
                }
                mEnrollState = ENROLL_STATE_COMPLETED;
            }
        }
    };
}
