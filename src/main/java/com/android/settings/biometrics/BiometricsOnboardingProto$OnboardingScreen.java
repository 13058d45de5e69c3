/*
 * Maps each onboarding screen constant to a fixed integer number in both directions, following the
 * protobuf lite enum contract. The constructor stores the number, getNumber returns it, and
 * forNumber switches back from a number to a constant. The private value map and the shared
 * verifier instance both route protobuf lookups through forNumber.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.Internal$EnumVerifier;

public enum BiometricsOnboardingProto$OnboardingScreen implements Internal$EnumLite {
  SCREEN_UNKNOWN(0),
  SCREEN_INTRO(1),
  SCREEN_EDUCATION(2),
  SCREEN_ENROLLING(3),
  SCREEN_CONFIRMATION(4),
  SCREEN_CAPYBARA_EDUCATION(5),
  SCREEN_CAPYBARA_SCANNER(6),
  ;

  public final int getNumber() {
    return value;
  }

  /**
   * Numbers 0 to 6 resolve, for example 3 to SCREEN_ENROLLING; 7 or any negative number returns
   * null.
   */
  public static BiometricsOnboardingProto$OnboardingScreen forNumber(int value) {
    switch (value) {
      case 0: return SCREEN_UNKNOWN;
      case 1: return SCREEN_INTRO;
      case 2: return SCREEN_EDUCATION;
      case 3: return SCREEN_ENROLLING;
      case 4: return SCREEN_CONFIRMATION;
      case 5: return SCREEN_CAPYBARA_EDUCATION;
      case 6: return SCREEN_CAPYBARA_SCANNER;
      default: return null;
    }
  }

  /**
   * Delegates to forNumber, keeping map lookups and direct calls consistent.
   */
  private static final Internal$EnumLiteMap<
      BiometricsOnboardingProto$OnboardingScreen> internalValueMap =
        new Internal$EnumLiteMap<BiometricsOnboardingProto$OnboardingScreen>() {
          @Override
          public BiometricsOnboardingProto$OnboardingScreen findValueByNumber(int number) {
            return BiometricsOnboardingProto$OnboardingScreen.forNumber(number);
          }
        };

  /**
   * Returns one shared instance on every call.
   */
  public static Internal$EnumVerifier internalGetVerifier() {
    return BiometricsOnboardingProto$OnboardingScreen$OnboardingScreenVerifier.INSTANCE;
  }

  private final int value;

  private BiometricsOnboardingProto$OnboardingScreen(int value) {
    this.value = value;
  }
}
