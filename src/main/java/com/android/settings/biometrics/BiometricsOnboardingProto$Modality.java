/*
 * Maps each biometric modality constant to a fixed integer number in both directions, following
 * the protobuf lite enum contract. getNumber returns the number the constructor stored, and
 * forNumber switches back from a number. The value map and verifier route protobuf lookups through
 * forNumber.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.Internal$EnumVerifier;

public enum BiometricsOnboardingProto$Modality implements Internal$EnumLite {
  MODALITY_UNKNOWN(0),
  MODALITY_FINGERPRINT(1),
  MODALITY_FACE(2),
  ;

  public final int getNumber() {
    return value;
  }

  /**
   * Only 0, 1 and 2 resolve; any other number, negative or larger, returns null.
   */
  public static BiometricsOnboardingProto$Modality forNumber(int value) {
    switch (value) {
      case 0: return MODALITY_UNKNOWN;
      case 1: return MODALITY_FINGERPRINT;
      case 2: return MODALITY_FACE;
      default: return null;
    }
  }

  /**
   * Delegates to forNumber, so map lookups share its null result for unknown numbers.
   */
  private static final Internal$EnumLiteMap<
      BiometricsOnboardingProto$Modality> internalValueMap =
        new Internal$EnumLiteMap<BiometricsOnboardingProto$Modality>() {
          @Override
          public BiometricsOnboardingProto$Modality findValueByNumber(int number) {
            return BiometricsOnboardingProto$Modality.forNumber(number);
          }
        };

  public static Internal$EnumVerifier internalGetVerifier() {
    return BiometricsOnboardingProto$Modality$ModalityVerifier.INSTANCE;
  }

  private final int value;

  private BiometricsOnboardingProto$Modality(int value) {
    this.value = value;
  }
}
