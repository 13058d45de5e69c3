/*
 * Checks the onboarding metrics against their protobuf form. An OnboardingEvent with an error code
 * and two screen infos must come back with the same toString after BiometricsLogger encodes it to
 * bytes and decodes it. Each generated proto enum must map its numbers to constants and back, and
 * its verifier must agree with forNumber. The enum check only passes if the constants are numbered
 * from 0 up with no gaps.
 */
package com.google.android.settings.future.biometrics.faceenroll.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.settings.biometrics.BiometricsOnboardingProto$FromSource;
import com.android.settings.biometrics.BiometricsOnboardingProto$Modality;
import com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingAction;
import com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingResult;
import com.android.settings.biometrics.BiometricsOnboardingProto$OnboardingScreen;
import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class OnboardingMetricsTest {

    @Test
    public void eventSurvivesTheBytesRoundTrip() {
        OnboardingEvent event = new OnboardingEvent();
        event.setErrorCode(7);
        // One screen info has an empty int array and one has two values, so both cases go through
        // the encoding.
        event.addScreenInfo(new OnboardingScreenInfoEvent(1, 20, new int[0]));
        event.addScreenInfo(new OnboardingScreenInfoEvent(3, 1500, new int[] {15, 2}));
        OnboardingEvent copy = BiometricsLogger.messageByteArrayToEvent(
                BiometricsLogger.eventToMessageByteArray(event));
        // Compared through toString, so the round trip is checked only for what toString prints.
        assertEquals(event.toString(), copy.toString());
        assertEquals(2, copy.getScreenInfos().size());
        // A null byte array is expected to give a null event and not throw.
        assertNull(BiometricsLogger.messageByteArrayToEvent(null));
    }

    @Test
    public void protoEnumsKnowExactlyTheirNumbers() {
        check(BiometricsOnboardingProto$FromSource.values(),
                BiometricsOnboardingProto$FromSource::forNumber,
                BiometricsOnboardingProto$FromSource.internalGetVerifier());
        check(BiometricsOnboardingProto$Modality.values(),
                BiometricsOnboardingProto$Modality::forNumber,
                BiometricsOnboardingProto$Modality.internalGetVerifier());
        check(BiometricsOnboardingProto$OnboardingAction.values(),
                BiometricsOnboardingProto$OnboardingAction::forNumber,
                BiometricsOnboardingProto$OnboardingAction.internalGetVerifier());
        check(BiometricsOnboardingProto$OnboardingResult.values(),
                BiometricsOnboardingProto$OnboardingResult::forNumber,
                BiometricsOnboardingProto$OnboardingResult.internalGetVerifier());
        check(BiometricsOnboardingProto$OnboardingScreen.values(),
                BiometricsOnboardingProto$OnboardingScreen::forNumber,
                BiometricsOnboardingProto$OnboardingScreen.internalGetVerifier());
    }

    /**
     * Each constant must come back from forNumber with its own number. Then every number from -1
     * to values.length is tried, so one value below and one above the range are covered. For an
     * enum of 3 constants, 0-2 must be in range and give a constant, while -1 and 3 must be out of
     * range and give null.
     */
    private static void check(Internal$EnumLite[] values, IntFunction<Internal$EnumLite> forNumber,
            Internal$EnumVerifier verifier) {
        for (Internal$EnumLite value : values) {
            assertEquals(value, forNumber.apply(value.getNumber()));
        }
        for (int number = -1; number <= values.length; number++) {
            assertEquals(number >= 0 && number < values.length, verifier.isInRange(number));
            // forNumber must return a constant exactly for the numbers that the verifier accepts.
            assertEquals(verifier.isInRange(number), forNumber.apply(number) != null);
        }
    }
}
