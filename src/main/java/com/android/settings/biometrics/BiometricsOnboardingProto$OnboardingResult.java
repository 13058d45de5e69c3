/*
 * Maps each onboarding result constant to a fixed integer number in both directions, following the
 * protobuf lite enum contract. getNumber returns the number stored at construction, and forNumber
 * switches from a number back to its constant. The private value map and the verifier both hand
 * lookups to forNumber.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.Internal$EnumVerifier;

public enum BiometricsOnboardingProto$OnboardingResult implements Internal$EnumLite {
  RESULT_UNKNOWN(0),
  RESULT_COMPLETED(1),
  RESULT_SKIP(2),
  RESULT_TIMEOUT(3),
  RESULT_CANCEL(4),
  ;

  public final int getNumber() {
    return value;
  }

  /**
   * Numbers 0 to 4 resolve; anything else returns null rather than throwing, so a caller must
   * check the result.
   */
  public static BiometricsOnboardingProto$OnboardingResult forNumber(int value) {
    switch (value) {
      case 0: return RESULT_UNKNOWN;
      case 1: return RESULT_COMPLETED;
      case 2: return RESULT_SKIP;
      case 3: return RESULT_TIMEOUT;
      case 4: return RESULT_CANCEL;
      default: return null;
    }
  }

  /**
   * Delegates to forNumber, so this map shares its null result for unknown numbers.
   */
  private static final Internal$EnumLiteMap<
      BiometricsOnboardingProto$OnboardingResult> internalValueMap =
        new Internal$EnumLiteMap<BiometricsOnboardingProto$OnboardingResult>() {
          @Override
          public BiometricsOnboardingProto$OnboardingResult findValueByNumber(int number) {
            return BiometricsOnboardingProto$OnboardingResult.forNumber(number);
          }
        };

  public static Internal$EnumVerifier internalGetVerifier() {
    return BiometricsOnboardingProto$OnboardingResult$OnboardingResultVerifier.INSTANCE;
  }

  private final int value;

  private BiometricsOnboardingProto$OnboardingResult(int value) {
    this.value = value;
  }
}
