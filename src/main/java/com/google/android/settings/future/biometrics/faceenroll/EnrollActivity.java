/*
 * Runs the face enrollment screen. It shows a camera preview and a traffic-light animation, starts
 * enrollment through an EnrollStateController once the preview surface exists, and turns that
 * controller's callbacks into header text, dialogs and a hand-off to the confirmation screen. Fold
 * posture is watched through a ScreenSizeFoldProvider; a posture the config does not allow cancels
 * the session and opens a guidance page, whose result restarts or ends enrollment. Result paths
 * that pass newResultIntent add a screen-info record (time on screen plus the actions in mActions)
 * to the shared OnboardingEvent before serializing it. Retries and the switch to single-angle mode
 * recreate the activity instead of resetting state in place.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction.ACTION_CANCEL;
import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction.ACTION_FACE_ENROLL_TRY_AGAIN;
import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction.ACTION_FACE_TRY_FAST_ENROLL;
import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction.ACTION_NEXT;
import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction.ACTION_SKIP;
import static com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingScreen.SCREEN_ENROLLING;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.biometrics.BiometricFaceConstants;
import android.hardware.face.Face;
import android.hardware.face.FaceManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.android.systemui.unfold.compat.ScreenSizeFoldProvider;
import com.android.systemui.unfold.updates.FoldProvider.FoldCallback;
import com.google.android.settings.future.biometrics.faceenroll.metrics.BiometricsLogger;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingEvent;
import com.google.android.settings.future.biometrics.faceenroll.metrics.OnboardingScreenInfoEvent;
import com.google.android.setupcompat.template.FooterBarMixin;
import com.google.android.setupcompat.template.FooterButton;
import com.google.android.setupcompat.util.WizardManagerHelper;
import com.google.android.setupdesign.GlifLayout;
import com.google.android.setupdesign.util.ThemeHelper;

import java.util.ArrayList;

/** The main activity for face enrollment. */
public class EnrollActivity extends AppCompatActivity {

    private static final String TAG = "FaceEnroll/EnrollActivity";

    /** Whether uses 2panes layout mode. */
    private boolean mUse2panesLayout;

    /**
     * Bundle keys for state kept across recreation. The start time, actions and event keys are
     * written only when an onboarding event exists.
     */
    private static final String KEY_LAUNCHED_POSTURE_GUIDANCE = "launched_posture_guidance";
    private static final String KEY_NEXT_LAUNCHED = "next_launched";
    /**
     * Request code for the posture guidance page, which onActivityResult tells apart from
     * PICK_INTENT_REQUEST_CODE.
     */
    private static final int POSTURE_GUIDANCE_REQUEST_CODE = 7;
    private static final String KEY_ONBOARDING_EVENT = "onboarding_event";
    private static final String KEY_ONBOARDING_ACTIONS = "onboarding_actions";
    private static final String KEY_START_TIME = "start_time";
    /**
     * Time since boot at which this screen started, used to measure the time spent on it.
     */
    private long mStartTimeMillis;
    /**
     * Metrics event supplied by the caller and forwarded with every result. When it is null, no
     * actions are recorded and newResultIntent returns null.
     */
    private OnboardingEvent mOnboardingEvent;
    /**
     * User actions recorded on this screen since the last screen-info record. addScreenInfoToEvent
     * copies them into the event and then clears the list.
     */
    private ArrayList<Integer> mActions = new ArrayList<>();

    /**
     * User whose faces are enrolled, taken from EXTRA_USER_ID and defaulting to the current
     * process's user.
     */
    int mUserId;
    private boolean mIsFromSetupWizard;
    /**
     * Set when the user picks try again, so that onStop skips its cancel-and-finish path while the
     * activity is being recreated.
     */
    private boolean mIsRetry;
    private ScreenSizeFoldProvider mScreenSizeFoldProvider;
    /**
     * Set by the fold callback when the latest report changed the posture. onConfigurationChanged
     * uses it to pick cancel reason 2 instead of 0.
     */
    private boolean mIsPostureChanged;
    /**
     * Set once the confirmation screen has been launched; from then on, posture changes no longer
     * open the guidance page.
     */
    private boolean mNextLaunched;

    /**
     * If true, we are facing single-angle enrollment,
     * rather than the regular multi-angle enrollment.
     */
    boolean mIsSingleAngle;

    /**
     * Every configuration change that reaches this activity ends enrollment. The fold provider
     * sees the new configuration first. The reason is then 2 if the last fold report flagged a
     * change, otherwise 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mScreenSizeFoldProvider != null) {
            mScreenSizeFoldProvider.onConfigurationChange(newConfig);
        }
        // Reason 2 makes cancelWithResult show the posture toast and hide the window before
        // finishing.
        cancelWithResult(RESULT_CANCELED, mIsPostureChanged ? 2 : 0);
    }

    /**
     * Request code for the confirmation screen. Its result and data are passed straight through as
     * this activity's result.
     */
    private static final int PICK_INTENT_REQUEST_CODE = 1;
    /**
     * Animated drawable in the animation view. It also listens to the controller, and its arrow
     * direction picks the tilt prompt in getDefaultHelpMessages.
     */
    private TrafficLightDrawable mTrafficLightDrawable;
    /**
     * Decides when help text reaches the header and description. It writes through the lambda
     * built in onCreate.
     */
    HelpMessageDisplayController mHelpMessageDisplayController;
    /**
     * Drives the enrollment session. cancelEnrollment sets it to null, so later code treats null
     * as no session, or as complete.
     */
    EnrollStateController mEnrollStateController;
    /**
     * Holder of the preview surface. Enrollment starts from its created callback, and removing
     * that callback keeps a cancelled or replaced screen from starting a session.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Indicating if the posture guidance page has been launched and not yet returned.
     */
    private boolean mLaunchedPostureGuidance;
    /**
     * Main-thread handler that delays the launch of the confirmation screen after a full
     * enrollment.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posture that the Settings config allows for enrollment, where 0 means any posture.
     * getPostureGuidancePageIntent fills it in.
     */
    private int mAllowEnrollPosture = 0;
    /**
     * Current posture: 0 before the first fold report, 1 when folded, 3 when unfolded.
     */
    private int mDevicePostureState = 0;
    /**
     * Created once in onStart and kept, so the same instance can later be unregistered from each
     * provider.
     */
    private FoldCallback mFoldCallback = null;
    /**
     * Guidance page intent resolved in onCreate. It is null when the config names no valid
     * component, which turns guidance off.
     */
    private Intent mPostureGuidanceIntent = null;

    private final SurfaceHolder.Callback mSurfaceHolderCallback =
            new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    // Enrollment starts only if the controller still exists and has not completed,
                    // so a surface created again after success or after cancelEnrollment does not
                    // start a new session.
                    if (!isFinishing()
                            && mEnrollStateController != null
                            && !mEnrollStateController.isEnrollmentComplete()) {
                        Log.d(
                                TAG,
                                "surfaceCreated | starting enrollment");
                        mEnrollStateController.startEnroll(
                                mUserId, holder.getSurface(), getIntent());
                    } else {
                        Log.w(
                                TAG,
                                "surfaceCreated | not starting enrollment - activity is finishing");
                    }
                }

                @Override
                public void surfaceChanged(
                        @NonNull SurfaceHolder holder, int format, int width, int height) {
                    Log.d(
                            TAG,
                            "surfaceChanged(width=" + width + ", height=" + height + ")");
                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                    Log.w(
                            TAG,
                            "surfaceDestroyed | cancelling active enrollment");
                }
            };

    /**
     * Maps controller events to the UI: completion, errors, help text, stage changes and acquired
     * frames.
     */
    private final EnrollStateController.Listener mEnrollStateListener =
            new EnrollStateController.AbstractListener() {
                @Override
                public void onEnrollmentComplete(boolean partial) {
                    // The preview fades out and the header resets before either the partial dialog
                    // or the delayed confirmation.
                    fadeOutSurfaceWithAlpha();
                    prepareDefaultHelpMessage();

                    if (partial) {
                        showPartialDialog();
                    } else {
                        // Completed successfully. Wait a little bit and then
                        // launch the success activity.
                        long delay = mIsSingleAngle ? 500L : 300L;
                        // ACTION_NEXT is recorded before the delay, so startConfirmationActivity
                        // includes it in the screen info it adds.
                        updateOnboardingScreenInfoActions(ACTION_NEXT.getNumber());
                        // The delay is 500 ms in single-angle mode and 300 ms in multi-angle mode.
                        mHandler.postDelayed(
                                () -> startConfirmationActivity(), delay);
                    }
                }

                @Override
                public void onEnrollmentError(int errorCode, boolean isTimeout) {
                    // A timeout offers retry (and, in multi-angle mode, the single-angle setup).
                    // Any other error shows a dialog that ends the screen with that error code.
                    if (isTimeout) {
                        showTimeoutDialog();
                    } else {
                        showErrorDialog(errorCode);
                    }
                    Log.d(TAG,
                            "onEnrollmentError errorCode = " + errorCode
                                    + " , isTimeout = " + isTimeout);
                }

                @Override
                public void onEnrollmentHelp(
                        int helpCode, CharSequence helpTitle, CharSequence helpMsg) {
                    handleHelpMessage(helpCode, helpTitle, helpMsg);
                }

                @Override
                public void onStageChanged(int prevStage, int curStage) {
                    // Only the move from stage 2 to stage 3 resets the display controller's start
                    // time.
                    if (prevStage == 2 && curStage == 3) {
                        mHelpMessageDisplayController.refreshDisplayStartTime();
                    }
                    // Each stage change queues that stage's default header text.
                    prepareDefaultHelpMessage();
                }

                @Override
                public void onUserAcquired(int yIndex) {
                    Pair<CharSequence, CharSequence> messages;

                    // Single-angle mode shows the progress title, and multi-angle mode shows the
                    // stage default. Both pass through handleHelpMessage as FACE_ACQUIRED_GOOD,
                    // where stages 1 and 2 still override them.
                    if (mIsSingleAngle) {
                        messages = new Pair<>(
                                getText(R.string.face_enrolling_title_accessibility_progress),
                                "");
                    } else {
                        messages = getDefaultHelpMessages();
                    }
                    handleHelpMessage(BiometricFaceConstants.FACE_ACQUIRED_GOOD,
                            messages.first, messages.second);
                }
            };

    /**
     * Applies the theme and layout, restores saved state and wires the controller and its
     * listeners. Enrollment itself waits until the preview surface is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.sud_slide_next_in, R.anim.sud_slide_next_out);
        super.onCreate(savedInstanceState);
        // With the expressive style, the setup wizard theme is tried first, falling back to its
        // default theme plus dynamic color. Otherwise the standard theme helper applies.
        if (ThemeHelper.shouldApplyGlifExpressiveStyle(getApplicationContext())) {
            if (!ThemeHelper.trySetSuwTheme(this)) {
                setTheme(ThemeHelper.getSuwDefaultTheme(getApplicationContext()));
                // If SuwTheme fails to apply, use Dynamic Color.
                ThemeHelper.trySetDynamicColor(this);
            }
        } else {
            ThemeHelper.applyTheme(this);
            ThemeHelper.trySetDynamicColor(this);
        }

        // A boolean resource picks the two-pane layout. onStart then decides whether the left pane
        // is shown.
        mUse2panesLayout = getResources().getBoolean(R.bool.config_use_face_enroll_2panes_layout);
        Log.d(TAG, "onCreate() mUse2panesLayout:" + mUse2panesLayout);

        setContentView(mUse2panesLayout ? R.layout.face_enroll_2panes : R.layout.face_enroll);

        // Restores flags and metrics state after recreation, which includes the retry and
        // single-angle restarts.
        if (savedInstanceState != null) {
            mLaunchedPostureGuidance =
                    savedInstanceState.getBoolean(KEY_LAUNCHED_POSTURE_GUIDANCE);
            mNextLaunched = savedInstanceState.getBoolean(KEY_NEXT_LAUNCHED);
            mStartTimeMillis = savedInstanceState.getLong(KEY_START_TIME, 0);
            // This is only present if an onboarding event existed when the state was saved.
            // Otherwise the empty list stays, ready for an event that a later result brings.
            if (savedInstanceState.containsKey(KEY_ONBOARDING_ACTIONS)) {
                mActions = savedInstanceState.getIntegerArrayList(KEY_ONBOARDING_ACTIONS);
            }
            mOnboardingEvent = savedInstanceState.getParcelable(
                    KEY_ONBOARDING_EVENT, OnboardingEvent.class);
        }
        // A missing or non-positive saved time restarts the timer from now. This also happens when
        // no event existed, because the time is saved only together with an event.
        if (mStartTimeMillis <= 0) {
            mStartTimeMillis = SystemClock.elapsedRealtime();
        }
        // A restored event is kept over the intent's, since screen infos may have been added to it
        // before recreation.
        if (mOnboardingEvent == null) {
            mOnboardingEvent = getOnboardingEventFromIntent(getIntent());
        }
        if (BiometricsLogger.LOGGABLE) {
            Log.d("BiometricsLogger",
                    getClass().getSimpleName() + ".onCreate event=" + mOnboardingEvent);
        }
        final Intent intent = getIntent();
        mUserId = intent.getIntExtra(Intent.EXTRA_USER_ID, UserHandle.myUserId());
        mIsFromSetupWizard = WizardManagerHelper.isAnySetupWizard(intent);

        // Meaning that a single-angle enrollment is required.
        mIsSingleAngle = !intent.getBooleanExtra("accessibility_diversity", true);

        // Each new instance, including one recreated after try again, starts with the retry flag
        // cleared.
        mIsRetry = false;

        // The title's line limit comes from a resource, so the longer single-angle and tilt
        // prompts can wrap.
        getLayout().getHeaderTextView().setMaxLines(
                getResources().getInteger(R.integer.face_enroll_title_max_lines));
        setHeader(mIsSingleAngle
                ? getText(R.string.face_enrolling_title_accessibility)
                : getText(R.string.face_enrolling_center_head_circle));

        // The display controller reports title and subtitle here. setHeader and setDescription
        // skip the write when the text is unchanged.
        mHelpMessageDisplayController =
                new HelpMessageDisplayController(
                        (CharSequence newTitleCs, CharSequence newSubtitleCs) -> {
                            setHeader(newTitleCs);
                            setDescription(newSubtitleCs);
                        });

        // The drawable is built for the chosen mode and shown in the animation view.
        mTrafficLightDrawable = new TrafficLightDrawable(this, mIsSingleAngle);
        mSurfaceHolder = ((PreviewSurfaceView) findViewById(R.id.surface_view)).getHolder();
        // Registering this callback is what later starts enrollment, in surfaceCreated.
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        final ImageView animationView = findViewById(R.id.animation_view);
        animationView.setImageDrawable(mTrafficLightDrawable);

        final FooterBarMixin mixin = getLayout().getMixin(FooterBarMixin.class);
        // Keeps the footer bar in place even when it has no buttons.
        mixin.setRemoveFooterBarWhenEmpty(false);
        // Reads do it later in the setup wizard and cancel elsewhere. Either way it records a skip
        // and cancels with result code 2 and reason 1.
        mixin.setSecondaryButton(
                new FooterButton.Builder(this)
                        .setText(
                                mIsFromSetupWizard
                                        ? R.string.face_enrolling_do_it_later
                                        : R.string.face_enrolling_cancel)
                        .setListener(
                                (view) -> {
                                    updateOnboardingScreenInfoActions(ACTION_SKIP.getNumber());
                                    cancelWithResult(2, 1);
                                })
                        .setButtonType(2)
                        .setTheme(R.style.SudGlifButton_Secondary)
                        .build());
        mixin.getSecondaryButton().setVisibility(View.VISIBLE);

        // The hardware auth token and the debug consent flag from the caller go to the controller.
        byte[] token = intent.getByteArrayExtra("hw_auth_token");
        boolean isDebugConsentGiven = intent.getBooleanExtra("debug_consent", false);
        mEnrollStateController =
                new EnrollStateController(this, token, isDebugConsentGiven, mIsSingleAngle);
        // Both the UI listener and the drawable's listener are registered, so each receives every
        // controller event.
        mEnrollStateController.addListener(mEnrollStateListener);
        mEnrollStateController.addListener(mTrafficLightDrawable.getEnrollStateListener());

        // Prefetch the posture guidance
        mPostureGuidanceIntent = getPostureGuidancePageIntent();

        // Back hides the preview, records a cancel and ends with RESULT_CANCELED and reason 3.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                PreviewSurfaceView previewSurfaceView = findViewById(R.id.surface_view);
                if (previewSurfaceView != null) {
                    previewSurfaceView.setVisibility(View.GONE);
                }
                updateOnboardingScreenInfoActions(ACTION_CANCEL.getNumber());
                cancelWithResult(RESULT_CANCELED, 3);
            }
        });
    }

    /**
     * Without an event, only the two flags are saved. onCreate then restarts the timer and reads
     * the event from the intent again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LAUNCHED_POSTURE_GUIDANCE, mLaunchedPostureGuidance);
        outState.putBoolean(KEY_NEXT_LAUNCHED, mNextLaunched);
        if (mOnboardingEvent != null) {
            outState.putLong(KEY_START_TIME, mStartTimeMillis);
            outState.putIntegerArrayList(KEY_ONBOARDING_ACTIONS, mActions);
            outState.putParcelable(KEY_ONBOARDING_EVENT, mOnboardingEvent);
        }
    }

    /**
     * Starts posture tracking and adjusts the two-pane layout each time the screen becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The callback maps folded to 1 and unfolded to 3 and flags whether the value changed. For
        // example, with allowed posture 3, folding gives 1, which is not allowed, so guidance
        // opens unless it is already open or the confirmation screen was launched.
        if (mFoldCallback == null) {
            mFoldCallback = (isFolded -> {
                int previousPostureState = mDevicePostureState;
                mDevicePostureState = isFolded ? 1 : 3;
                mIsPostureChanged = (previousPostureState != mDevicePostureState);

                if (shouldShowPostureGuidance(mDevicePostureState,
                        mLaunchedPostureGuidance) && !mNextLaunched) {
                    launchPostureGuidance();
                }

                // A known posture that just changed keeps the screen on.
                if (mDevicePostureState != 0 && mIsPostureChanged) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        // onStop drops the provider, so each start registers a new one, feeds it the current
        // configuration and then clears the change flag.
        if (mScreenSizeFoldProvider == null) {
            mScreenSizeFoldProvider = new ScreenSizeFoldProvider(getApplicationContext());
            mScreenSizeFoldProvider.registerCallback(mFoldCallback, getMainExecutor());
            mScreenSizeFoldProvider.onConfigurationChange(getResources().getConfiguration());
            mIsPostureChanged = false;
        }

        if (mUse2panesLayout) {
            // Show both panes when the window is unfolded but the layout does not already
            // show them.
            View leftPane = findViewById(R.id.left_pane);
            View rightPane = findViewById(R.id.right_pane);
            View horizontalContent = findViewById(R.id.horizontal_content);
            // Both panes are forced visible only when the window passes isUnfolded and the setup
            // layout is not already in its landscape two-pane mode. Padding then uses the unfolded
            // outer and inner dimensions.
            if (isUnfolded() && !isGlifLayoutShow2panes()
                    && leftPane != null && rightPane != null && horizontalContent != null) {
                leftPane.setVisibility(View.VISIBLE);
                final int pagePadding =
                        getResources().getDimensionPixelSize(
                                R.dimen.enrolling_page_unfolded_outer_padding);
                horizontalContent.setPadding(
                        pagePadding, horizontalContent.getPaddingTop(),
                        pagePadding, horizontalContent.getPaddingBottom());
                rightPane.setPadding(
                        getResources().getDimensionPixelSize(
                                R.dimen.enrolling_page_unfolded_inner_padding),
                        rightPane.getPaddingTop(), rightPane.getPaddingRight(),
                        rightPane.getPaddingBottom());
                horizontalContent.requestLayout();
            }
        }
    }

    /**
     * Both window width and height must exceed unfolded_min_size. For example, with a minimum of
     * 600 px, an 1800 x 2200 window counts as unfolded and a 1080 x 2400 one does not.
     */
    private boolean isUnfolded() {
        WindowMetrics metrics =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this);
        float unfoldedMinSize = getResources().getDimensionPixelSize(R.dimen.unfolded_min_size);
        return metrics.getBounds().width() > unfoldedMinSize
                && metrics.getBounds().height() > unfoldedMinSize;
    }

    /**
     * The setup layout counts as two-pane when its landscape content area exists and is visible.
     */
    private boolean isGlifLayoutShow2panes() {
        View sudContainer = getLayout().findViewById(R.id.sud_landscape_content_area);
        return sudContainer != null && sudContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(null);
        // The fold provider is unregistered and dropped here, and rebuilt in onStart.
        if (mScreenSizeFoldProvider != null) {
            mScreenSizeFoldProvider.unregisterCallback(mFoldCallback);
            mScreenSizeFoldProvider = null;
        }

        // A null controller counts as complete, since only cancelEnrollment sets it to null.
        final boolean isEnrollmentComplete =
                mEnrollStateController == null
                        || mEnrollStateController.isEnrollmentComplete();
        // Leaving mid-enrollment cancels and finishes the screen, unless the stop comes from a
        // configuration change, a retry, guidance shown for a disallowed posture, or finishing.
        // Result 3 is set only outside the setup wizard.
        if (!isChangingConfigurations()
                && !isEnrollmentComplete
                && !mIsRetry
                && !isPostureGuidanceShowing(mDevicePostureState, mLaunchedPostureGuidance)
                && !isFinishing()) {
            if (!mIsFromSetupWizard) {
                setResult(3, newResultIntent());
            }
            cancelEnrollment();
            finish();
        }
    }

    /**
     * An event returned by the child screen replaces this one, since it carries the child's screen
     * info. The timer restarts, so time on this screen is counted afresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final OnboardingEvent event = getOnboardingEventFromIntent(data);
        if (BiometricsLogger.LOGGABLE) {
            Log.d("BiometricsLogger",
                    getClass().getSimpleName()
                            + ": current event=" + mOnboardingEvent
                            + ", eventFromData=" + event);
        }
        if (event != null) {
            mOnboardingEvent = event;
        }
        mStartTimeMillis = SystemClock.elapsedRealtime();
        if (BiometricsLogger.LOGGABLE) {
            Log.d("BiometricsLogger",
                    getClass().getSimpleName() + ": received event=" + mOnboardingEvent);
        }

        // Guidance has closed, so the flag is cleared and the provider is given the configuration
        // again to refresh the posture.
        if (requestCode == POSTURE_GUIDANCE_REQUEST_CODE) {
            mLaunchedPostureGuidance = false;
            mScreenSizeFoldProvider.onConfigurationChange(getResources().getConfiguration());
            // Any result other than 0 or 2 restarts the enrollment; those two end it.
            if (resultCode != RESULT_CANCELED && resultCode != 2) {
                restartEnrollment(/* clearEnrollments= */ false);
                return;
            }
            // If the controller is gone or done, nothing is left to cancel and the current result
            // stands.
            if (mEnrollStateController == null
                    || mEnrollStateController.isEnrollmentComplete()) {
                // Current process has completed.
                return;
            }
            // Otherwise the session is cancelled, and the guidance page's result code and data
            // become this activity's result.
            mEnrollStateController.ensureCanceled();
            setResult(resultCode, data);
            cancelEnrollment();
            finish();
            return;
        } else if (requestCode == PICK_INTENT_REQUEST_CODE) {
            // The confirmation screen's result and data become this activity's result.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Performs the same steps as the back callback registered in onCreate.
     */
    @Override
    public void onBackPressed() {
        PreviewSurfaceView previewSurfaceView = findViewById(R.id.surface_view);
        if (previewSurfaceView != null) {
            previewSurfaceView.setVisibility(View.GONE);
        }
        updateOnboardingScreenInfoActions(ACTION_CANCEL.getNumber());
        cancelWithResult(RESULT_CANCELED, 3);
    }

    /**
     * errorCode is a reason only: 1 for the footer button, 2 for a posture change, 3 for back, and
     * 0 for other configuration changes. Reason 2 always shows the toast. The result, cancel and
     * finish happen only while an unfinished session exists, and with reason 2 the window content
     * is hidden before finishing.
     */
    void cancelWithResult(int resultCode, int errorCode) {
        Log.d(TAG, "Face enroll cancelled, reason = " + errorCode);
        if (2 == errorCode) {
            showPostureChangeMessage();
        }
        if (mEnrollStateController != null && !mEnrollStateController.isEnrollmentComplete()) {
            mEnrollStateController.ensureCanceled();
            setResult(resultCode, newResultIntent());
            cancelEnrollment();
            if (errorCode == 2) {
                final View decorView =  getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setVisibility(View.GONE);
                }
            }
            finish();
        }
    }

    /**
     * Long toast, on the application context, telling the user that the posture change stopped
     * enrollment.
     */
    void showPostureChangeMessage() {
        Toast.makeText(getApplicationContext(),
                R.string.face_enrolling_posture_changed_message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. OK records next and opens the
     * confirmation screen; try again deletes the enrolled faces and recreates the activity after
     * removal succeeds.
     */
    final void showPartialDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.face_enroll_partial_dialog_title)
                    .setMessage(R.string.face_enroll_partial_dialog_message)
                    .setPositiveButton(R.string.face_enrolling_error_dialog_ok,
                            (DialogInterface dialog, int which) -> {
                                updateOnboardingScreenInfoActions(ACTION_NEXT.getNumber());
                                startConfirmationActivity();
                            })
                    .setNegativeButton(R.string.face_enroll_dialog_try_again,
                            (DialogInterface dialog, int which) -> {
                                // The retry flag makes onStop skip its cancel path while this
                                // instance is being replaced.
                                mIsRetry = true;
                                updateOnboardingScreenInfoActions(
                                        ACTION_FACE_ENROLL_TRY_AGAIN.getNumber());
                                restartEnrollment(/* clearEnrollments= */ true);
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Picks the timeout dialog for the current mode.
     */
    final void showTimeoutDialog() {
        if (mIsSingleAngle) {
            showSingleAngleTimeoutDialog();
        } else {
            showMultiAngleTimeoutDialog();
        }
    }

    /**
     * Not shown while guidance is open. Do it later records a skip and finishes with result 2. Try
     * again recreates the activity and keeps existing enrollments.
     */
    private void showSingleAngleTimeoutDialog() {
        if (!isFinishing() && !mLaunchedPostureGuidance) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.face_enroll_timeout_dialog_accessibility_title)
                    .setMessage(R.string.face_enroll_timeout_dialog_try_again_message)
                    .setPositiveButton(R.string.face_enrolling_do_it_later,
                            (DialogInterface dialog, int which) -> {
                                updateOnboardingScreenInfoActions(ACTION_SKIP.getNumber());
                                setResult(2, newResultIntent());
                                finish();
                            })
                    .setNegativeButton(R.string.face_enroll_dialog_try_again,
                            (DialogInterface dialog, int which) -> {
                                updateOnboardingScreenInfoActions(
                                        ACTION_FACE_ENROLL_TRY_AGAIN.getNumber());
                                mIsRetry = true;
                                restartEnrollment(/* clearEnrollments= */ false);
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Not shown while guidance is open. Fast setup switches the intent to single-angle mode and
     * recreates the activity; try again recreates it in the same mode. Neither choice removes
     * enrolled faces.
     */
    private void showMultiAngleTimeoutDialog() {
        if (!isFinishing() && !mLaunchedPostureGuidance) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.face_enroll_timeout_dialog_title)
                    .setMessage(R.string.face_enroll_timeout_dialog_try_accessibility_message)
                    .setPositiveButton(R.string.face_enroll_timeout_dialog_try_fast_setup,
                            (DialogInterface dialog, int which) -> {
                                updateOnboardingScreenInfoActions(
                                        ACTION_FACE_TRY_FAST_ENROLL.getNumber());
                                startSingleAngleEnrollment();
                            })
                    .setNegativeButton(R.string.face_enroll_dialog_try_again,
                            (DialogInterface dialog, int which) -> {
                                updateOnboardingScreenInfoActions(
                                        ACTION_FACE_ENROLL_TRY_AGAIN.getNumber());
                                mIsRetry = true;
                                restartEnrollment(/* clearEnrollments= */ false);
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * OK has no listener of its own, so the dismiss and cancel listeners do the work. Both finish
     * with the error code; finishWithError ignores the second call.
     */
    final void showErrorDialog(int errMsgId) {
        if (!isFinishing() && !mLaunchedPostureGuidance) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.face_enrolling_error_dialog_title)
                    .setMessage(R.string.face_enrolling_error_dialog_message)
                    .setPositiveButton(R.string.face_enrolling_error_dialog_ok, null)
                    .setOnCancelListener(dialog -> finishWithError(errMsgId))
                    .setOnDismissListener(dialog -> finishWithError(errMsgId))
                    .show();
        }
    }

    /**
     * Passes on every extra this screen received, plus the serialized event. The screen info is
     * added first, so the confirmation screen receives the actions up to ACTION_NEXT.
     * mNextLaunched then stops further posture guidance.
     */
    final void startConfirmationActivity() {
        Intent intent = new Intent("com.google.android.settings.action.CONFIRM_FACE_ENROLLMENT");
        intent.setPackage("com.android.settings");
        intent.putExtras(getIntent());
        if (mOnboardingEvent != null) {
            addScreenInfoToEvent();
            intent.putExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES,
                    BiometricsLogger.eventToMessageByteArray(mOnboardingEvent));
        }
        startActivityForResult(intent, PICK_INTENT_REQUEST_CODE);
        mNextLaunched = true;
    }

    /**
     * The flag is written into this activity's own intent, which recreate reuses, so the next
     * onCreate reads single-angle mode.
     */
    private void startSingleAngleEnrollment() {
        getIntent().putExtra("accessibility_diversity", false);
        restartEnrollment(/* clearEnrollments= */ false);
    }

    /**
     * The surface callback is removed first, so this instance cannot start a session before it is
     * replaced. With clearEnrollments, recreation waits for the removal success callback.
     */
    private void restartEnrollment(boolean clearEnrollments) {
        mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
        if (clearEnrollments) {
            final FaceManager.RemovalCallback removeCallback =
                    new FaceManager.RemovalCallback() {
                        @Override
                        public void onRemovalSucceeded(Face face, int remaining) {
                            super.onRemovalSucceeded(face, remaining);
                            EnrollActivity.this.recreate();
                        }
                    };
            mEnrollStateController.removeEnrollments(mUserId, removeCallback);
        } else {
            EnrollActivity.this.recreate();
        }
    }

    /**
     * Holder and controller are set to null after teardown, so a second call does nothing.
     * Enrollments for mUserId are removed with an empty callback, so nothing runs after removal.
     */
    private void cancelEnrollment() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
            mSurfaceHolder = null;
        }
        if (mEnrollStateController != null) {
            final FaceManager.RemovalCallback removeCallback =
                    new FaceManager.RemovalCallback() {};
            mEnrollStateController.removeEnrollments(mUserId, removeCallback);
            mEnrollStateController.removeListener();
            mEnrollStateController = null;
        }
    }

    private void finishWithError(int errMsgId) {
        // Back fires both dialog listeners; the second call finds the activity finishing.
        if (isFinishing()) {
            return;
        }
        // The error code is stored in the event before newResultIntent serializes it into the
        // result.
        if (mOnboardingEvent != null) {
            mOnboardingEvent.setErrorCode(errMsgId);
        }
        // The timeout error and vendor error 1003 give result 2. Every other error gives
        // RESULT_FIRST_USER.
        setResult(
                errMsgId == BiometricFaceConstants.FACE_ERROR_TIMEOUT || errMsgId == 1003
                        ? 2
                        : RESULT_FIRST_USER,
                newResultIntent());
        cancelEnrollment();
        finish();
    }

    private GlifLayout getLayout() {
        return findViewById(R.id.setup_wizard_layout);
    }

    /**
     * Writes only when the text changed, comparing plain characters so that spans make no
     * difference. The activity title follows the header.
     */
    private void setHeader(CharSequence text) {
        GlifLayout layout = getLayout();
        final CharSequence previousText = layout.getHeaderTextView().getText();
        if (!previousText.toString().contentEquals(text)) {
            layout.setHeaderText(text);
            setTitle(text);
        }
    }

    /**
     * Like setHeader, but for the description, and it leaves the activity title alone.
     */
    private void setDescription(CharSequence text) {
        GlifLayout layout = getLayout();
        final CharSequence previousText = layout.getDescriptionTextView().getText();
        if (!previousText.toString().contentEquals(text)) {
            layout.setDescriptionText(text);
        }
    }

    /**
     * In stages 1 and 2, the incoming text is replaced by the stage default. For example, a help
     * code received in stage 2 in multi-angle mode still shows the centering prompt. A null
     * message becomes an empty string.
     */
    final void handleHelpMessage(int msgId, CharSequence statusTips, CharSequence statusMsg) {
        int currentStage = mEnrollStateController == null
                ? 0 : mEnrollStateController.getCurrentStage();
        if (currentStage == 1 || currentStage == 2) {
            // overwrite the statusTips
            final Pair<CharSequence, CharSequence> messages = getDefaultHelpMessages();
            statusTips = messages.first;
            statusMsg = messages.second;
        }
        mHelpMessageDisplayController.onHelpReceived(
                msgId, statusTips, statusMsg == null ? "" : statusMsg);
    }

    /**
     * Queues the current stage's default text with the display controller, without a help code.
     */
    final void prepareDefaultHelpMessage() {
        final Pair<CharSequence, CharSequence> messages = getDefaultHelpMessages();
        mHelpMessageDisplayController.prepareMessage(messages.first, messages.second);
    }

    /**  Fades out the surface with an alpha animation. */
    final void fadeOutSurfaceWithAlpha() {
        // The circular reveal starts and ends at the same radius, so it only serves to hide the
        // view when it ends, while the alpha animator fades the view from 1 to 0 over 163 ms. For
        // example, a 1000 x 800 view gives center (500, 400) and a radius of about 640.
        PreviewSurfaceView surfaceView = findViewById(R.id.surface_view);
        if (surfaceView != null) {
            final int cx = surfaceView.getWidth() / 2;
            final int cy = surfaceView.getHeight() / 2;
            final float finalRadius = (float) Math.hypot(cx, cy);
            final Animator anim =
                    ViewAnimationUtils.createCircularReveal(
                            surfaceView, cx, cy, finalRadius, finalRadius);
            anim.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            surfaceView.setVisibility(View.GONE);
                        }
                    });
            ValueAnimator valueAnimation = ValueAnimator.ofFloat(1f, 0f);
            valueAnimation.setDuration(163L);
            valueAnimation.setInterpolator(new LinearInterpolator());
            valueAnimation.addUpdateListener(
                    animation -> surfaceView.setAlpha((float) animation.getAnimatedValue()));

            anim.start();
            valueAnimation.start();
        }
    }

    /**
     * Stages 0, 1 and 2 give the opening prompt. Later stages give the progress or base title in
     * single-angle mode, or a tilt prompt chosen by the drawable's arrow in multi-angle mode. The
     * subtitle is always empty.
     */
    final Pair<CharSequence, CharSequence> getDefaultHelpMessages() {
        int currentStage =
                mEnrollStateController != null ? mEnrollStateController.getCurrentStage() : 0;
        CharSequence str;
        if (currentStage != 0 && currentStage != 1 && currentStage != 2) {
            if (mIsSingleAngle) {
                str = mEnrollStateController.isEnrollmentComplete()
                        ? getText(R.string.face_enrolling_title_accessibility_progress)
                        : getText(R.string.face_enrolling_title_accessibility);
            } else {
                // The down arrow asks the user to tilt down. Any other direction asks the user to
                // tilt up.
                str = mTrafficLightDrawable.getArrowDirection() == ArrowController.STATE_DOWN
                        ? getText(R.string.face_enrolling_tilt_head_down)
                        : getText(R.string.face_enrolling_tilt_head_up);
            }
        } else {
            str = mIsSingleAngle
                    ? getText(R.string.face_enrolling_title_accessibility)
                    : getText(R.string.face_enrolling_center_head_circle);
        }
        return new Pair<CharSequence, CharSequence>(str, "");
    }

    /**
     * Runs only when a guidance intent exists, guidance is not already open and enrollment is
     * unfinished. The surface callback is removed and the session cancelled before the page opens,
     * and the transition animation is turned off.
     */
    private void launchPostureGuidance() {
        boolean enrollmentComplete =
                mEnrollStateController == null
                        || mEnrollStateController.isEnrollmentComplete();
        if (mPostureGuidanceIntent != null && !mLaunchedPostureGuidance && !enrollmentComplete) {
            mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
            mEnrollStateController.ensureCanceled();
            startActivityForResult(mPostureGuidanceIntent, POSTURE_GUIDANCE_REQUEST_CODE);
            mLaunchedPostureGuidance = true;
            overridePendingTransition(0, 0);
        }
    }

    /**
     * True only when guidance was launched and the current posture is still not allowed.
     */
    private boolean isPostureGuidanceShowing(int postureState, boolean isShowing) {
        return !isPostureAllowEnrollment(postureState) && isShowing;
    }

    /**
     * An allowed value of 0 accepts any posture; otherwise the match must be exact. For example,
     * with allowed 3, posture 3 passes, while 1 fails, as does 0 (not yet known).
     */
    private boolean isPostureAllowEnrollment(int postureState) {
        return mAllowEnrollPosture == 0
                || postureState == mAllowEnrollPosture;
    }

    /**
     * Guidance should open when the posture is not allowed and guidance is not already open.
     */
    private boolean shouldShowPostureGuidance(int postureState, boolean isShowing) {
        return !isPostureAllowEnrollment(postureState) && !isShowing;
    }

    /**
     * Looks up two resources in the Settings package by name: a flattened component name for the
     * guidance page and the allowed posture, which is stored in mAllowEnrollPosture. Returns null
     * when the package is missing or the name is empty or cannot be parsed. Setup wizard extras
     * are copied onto the intent.
     */
    private Intent getPostureGuidancePageIntent() {
        try {
            Intent intent = new Intent();
            Resources res =
                    getPackageManager().getResourcesForApplication("com.android.settings");
            int guidancePageResId =
                    res.getIdentifier(
                            "config_face_enroll_guidance_page", "string", "com.android.settings");
            int allowPostureResId =
                    res.getIdentifier(
                            "config_face_enroll_supported_posture",
                            "integer",
                            "com.android.settings");
            String guidancePageName = res.getString(guidancePageResId);
            mAllowEnrollPosture = res.getInteger(allowPostureResId);
            if (!TextUtils.isEmpty(guidancePageName)) {
                final ComponentName guidancePageComponent =
                        ComponentName.unflattenFromString(guidancePageName);
                if (guidancePageComponent != null) {
                    intent.setComponent(guidancePageComponent);
                    WizardManagerHelper.copyWizardManagerExtras(getIntent(), intent);
                    return intent;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Guidance page intent not found", e);
        }
        return null;
    }

    /**
     * Actions are recorded only while an event exists; without one they are dropped.
     */
    protected void updateOnboardingScreenInfoActions(int action) {
        if (mOnboardingEvent != null) {
            mActions.add(action);
        }
    }

    /**
     * Creates a new {@link Intent} for the result of this {@link Activity}.
     *
     * @return A new {@link Intent} for the result of this {@link Activity} or {@code null} if the
     *     {@link OnboardingEvent} is not set yet.
     */
    protected Intent newResultIntent() {
        if (mOnboardingEvent == null) {
            return null;
        }
        // Each call adds a screen info and clears mActions, so a second call adds another entry
        // with no actions.
        addScreenInfoToEvent();
        final Intent result = new Intent();
        result.putExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES,
                BiometricsLogger.eventToMessageByteArray(mOnboardingEvent));
        return result;
    }

    /**
     * A convenient method for getting the {@link OnboardingEvent} from an intent.
     *
     * @param intent The intent to get the {@code OnboardingEvent}.
     * @return The {@code OnboardingEvent} or {@code null}.
     */
    @Nullable
    protected OnboardingEvent getOnboardingEventFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES)) {
            return BiometricsLogger.messageByteArrayToEvent(
                    intent.getByteArrayExtra(BiometricsLogger.EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES));
        }
        return null;
    }

    /**
     * Adds a new {@link OnboardingScreenInfoEvent} to the {@link OnboardingEvent}.
     *
     * <p>Note that it clears the actions in the {@link #mActions} after adding the information.
     */
    protected void addScreenInfoToEvent() {
        if (mOnboardingEvent == null) {
            return;
        }
        // The duration is the time since mStartTimeMillis. For example, a start at 10000 ms and a
        // current time of 25500 ms give 15500 ms. Actions are unboxed in the order they were
        // recorded.
        final OnboardingScreenInfoEvent screenInfo = new OnboardingScreenInfoEvent(
                getOnboardingScreen(),
                SystemClock.elapsedRealtime() - mStartTimeMillis,
                mActions.stream().mapToInt(Integer::intValue).toArray());
        mOnboardingEvent.addScreenInfo(screenInfo);
        if (BiometricsLogger.LOGGABLE) {
            Log.d("BiometricsLogger",
                    getClass().getSimpleName()
                            + ": add screen info=" + mOnboardingEvent.getScreenInfos());
        }
        mActions.clear();
    }

    /**
     * Returns the onboarding screen to indicate which screen a {@link OnboardingScreenInfoEvent}
     * was added.
     *
     * @return The onboarding screen of the {@code OnboardingScreenInfoEvent}.
     */
    protected int getOnboardingScreen() {
        return SCREEN_ENROLLING.getNumber();
    }
}
