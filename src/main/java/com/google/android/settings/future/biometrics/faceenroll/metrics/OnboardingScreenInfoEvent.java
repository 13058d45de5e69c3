package com.google.android.settings.future.biometrics.faceenroll.metrics;

import java.util.Arrays;

/** One screen's entry in an {@link OnboardingEvent}: the screen, the time on it, its actions. */
public class OnboardingScreenInfoEvent {

    final int mOnboardingScreen;
    final long mDurationMillis;
    final int[] mActions;

    public OnboardingScreenInfoEvent(int onboardingScreen, long durationMillis, int[] actions) {
        mOnboardingScreen = onboardingScreen;
        mDurationMillis = durationMillis;
        mActions = actions.clone();
    }

    @Override
    public String toString() {
        return "OnboardingScreenInfoEvent{screen=" + mOnboardingScreen
                + ", durationMillis=" + mDurationMillis
                + ", actions=" + Arrays.toString(mActions) + "}";
    }
}
