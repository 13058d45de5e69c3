/*
 * Adapts Modality to protobuf's EnumVerifier interface by delegating to forNumber, so valid
 * numbers are defined in one place only.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumVerifier;

/**
 * Accepts exactly the numbers that {@link BiometricsOnboardingProto$Modality#forNumber}
 * knows.
 */
final class BiometricsOnboardingProto$Modality$ModalityVerifier
    implements Internal$EnumVerifier {

  /**
   * The verifier is stateless, so this shared instance is the one callers use, and the private
   * constructor stops other classes from creating another.
   */
  static final Internal$EnumVerifier INSTANCE =
      new BiometricsOnboardingProto$Modality$ModalityVerifier();

  private BiometricsOnboardingProto$Modality$ModalityVerifier() {}

  @Override
  public boolean isInRange(int number) {
    return BiometricsOnboardingProto$Modality.forNumber(number) != null;
  }
}
