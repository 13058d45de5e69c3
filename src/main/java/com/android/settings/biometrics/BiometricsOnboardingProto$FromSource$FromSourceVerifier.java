/*
 * Adapts FromSource to protobuf's EnumVerifier interface by delegating to forNumber, so there is
 * no second list of valid numbers to keep in step.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumVerifier;

/**
 * Accepts exactly the numbers that {@link BiometricsOnboardingProto$FromSource#forNumber}
 * knows.
 */
final class BiometricsOnboardingProto$FromSource$FromSourceVerifier
    implements Internal$EnumVerifier {

  /**
   * The verifier holds no state, so this one shared instance serves every caller, and the private
   * constructor stops other classes from making more.
   */
  static final Internal$EnumVerifier INSTANCE =
      new BiometricsOnboardingProto$FromSource$FromSourceVerifier();

  private BiometricsOnboardingProto$FromSource$FromSourceVerifier() {}

  @Override
  public boolean isInRange(int number) {
    return BiometricsOnboardingProto$FromSource.forNumber(number) != null;
  }
}
