/*
 * Adapts OnboardingScreen to protobuf's EnumVerifier interface by delegating to forNumber, so
 * there is no separate list of valid numbers to maintain.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumVerifier;

/**
 * Accepts exactly the numbers that {@link BiometricsOnboardingProto$OnboardingScreen#forNumber}
 * knows.
 */
final class BiometricsOnboardingProto$OnboardingScreen$OnboardingScreenVerifier
    implements Internal$EnumVerifier {

  /**
   * The verifier holds no state, so this single shared instance serves every caller, and the
   * private constructor keeps other classes from making more.
   */
  static final Internal$EnumVerifier INSTANCE =
      new BiometricsOnboardingProto$OnboardingScreen$OnboardingScreenVerifier();

  private BiometricsOnboardingProto$OnboardingScreen$OnboardingScreenVerifier() {}

  @Override
  public boolean isInRange(int number) {
    return BiometricsOnboardingProto$OnboardingScreen.forNumber(number) != null;
  }
}
