/*
 * Holds an onboarding error code and an ordered list of per-screen entries, and flattens both into
 * a Parcel so BiometricsLogger can pass them between screens as bytes. writeToParcel and CREATOR
 * must write and read the fields in the same order. EnrollActivityTest matches substrings of
 * toString's output, so changing that text breaks those tests.
 */
package com.google.android.settings.future.biometrics.faceenroll.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** What happened during onboarding: an error code and one entry per screen shown. */
public class OnboardingEvent implements Parcelable {

    private int mErrorCode;
    private final List<OnboardingScreenInfoEvent> mScreenInfos = new ArrayList<>();

    public OnboardingEvent() {
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void addScreenInfo(OnboardingScreenInfoEvent screenInfo) {
        mScreenInfos.add(screenInfo);
    }

    /**
     * Returns the list itself, not a copy, so any change a caller makes to it changes this event.
     */
    public List<OnboardingScreenInfoEvent> getScreenInfos() {
        return mScreenInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mErrorCode);
        // The count is written before the entries so createFromParcel knows how many to read back;
        // for example, error 2 with one screen writes 2, then 1, then that screen's int, long and
        // int array.
        dest.writeInt(mScreenInfos.size());
        for (OnboardingScreenInfoEvent info : mScreenInfos) {
            dest.writeInt(info.mOnboardingScreen);
            dest.writeLong(info.mDurationMillis);
            dest.writeIntArray(info.mActions);
        }
    }

    public static final Creator<OnboardingEvent> CREATOR = new Creator<OnboardingEvent>() {
        @Override
        public OnboardingEvent createFromParcel(Parcel in) {
            final OnboardingEvent event = new OnboardingEvent();
            event.mErrorCode = in.readInt();
            for (int i = in.readInt(); i > 0; i--) {
                event.addScreenInfo(new OnboardingScreenInfoEvent(
                        in.readInt(), in.readLong(), in.createIntArray()));
            }
            return event;
        }

        @Override
        public OnboardingEvent[] newArray(int size) {
            return new OnboardingEvent[size];
        }
    };

    @Override
    public String toString() {
        return "OnboardingEvent{errorCode=" + mErrorCode + ", screenInfos=" + mScreenInfos + "}";
    }
}
