/*
 * Adapts OnboardingAction to protobuf's EnumVerifier interface by delegating to forNumber, so a
 * number counts as in range exactly when forNumber finds a constant.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumVerifier;

/**
 * Accepts exactly the numbers that {@link BiometricsOnboardingProto$OnboardingAction#forNumber}
 * knows.
 */
final class BiometricsOnboardingProto$OnboardingAction$OnboardingActionVerifier
    implements Internal$EnumVerifier {

  /**
   * The verifier holds no state, so this single shared instance serves every caller, and the
   * private constructor keeps other classes from making more.
   */
  static final Internal$EnumVerifier INSTANCE =
      new BiometricsOnboardingProto$OnboardingAction$OnboardingActionVerifier();

  private BiometricsOnboardingProto$OnboardingAction$OnboardingActionVerifier() {}

  @Override
  public boolean isInRange(int number) {
    return BiometricsOnboardingProto$OnboardingAction.forNumber(number) != null;
  }
}
