package com.google.android.settings.future.biometrics.faceenroll.metrics;

import android.os.Parcel;
import android.util.Log;

/** Carries the {@link OnboardingEvent} between screens as bytes in an intent extra. */
public final class BiometricsLogger {

    private static final String TAG = "BiometricsLogger";

    /** Whether the screens log their onboarding events. */
    public static final boolean LOGGABLE = Log.isLoggable(TAG, Log.DEBUG);

    /** The intent extra that holds the event's bytes. */
    public static final String EXTRA_BIOMETRICS_ONBOARDING_EVENT_BYTES =
            "biometrics_onboarding_event_bytes";

    private BiometricsLogger() {}

    public static byte[] eventToMessageByteArray(OnboardingEvent event) {
        final Parcel parcel = Parcel.obtain();
        try {
            event.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Returns the event the bytes hold, or null for no bytes. */
    public static OnboardingEvent messageByteArrayToEvent(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return OnboardingEvent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
