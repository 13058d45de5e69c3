/*
 * Adapts OnboardingResult to protobuf's EnumVerifier interface by delegating to forNumber, so the
 * accepted numbers change whenever forNumber's do.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumVerifier;

/**
 * Accepts exactly the numbers that {@link BiometricsOnboardingProto$OnboardingResult#forNumber}
 * knows.
 */
final class BiometricsOnboardingProto$OnboardingResult$OnboardingResultVerifier
    implements Internal$EnumVerifier {

  /**
   * The verifier is stateless, so this one shared instance serves every caller, and the private
   * constructor stops other classes from making more of them.
   */
  static final Internal$EnumVerifier INSTANCE =
      new BiometricsOnboardingProto$OnboardingResult$OnboardingResultVerifier();

  private BiometricsOnboardingProto$OnboardingResult$OnboardingResultVerifier() {}

  @Override
  public boolean isInRange(int number) {
    return BiometricsOnboardingProto$OnboardingResult.forNumber(number) != null;
  }
}
