/*
 * Maps each onboarding source constant to a fixed integer number in both directions, following the
 * protobuf lite enum contract. getNumber reads the number stored by the constructor, and forNumber
 * switches from a number back to a constant. The value map and verifier expose that same lookup to
 * protobuf parsing code.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.Internal$EnumVerifier;

public enum BiometricsOnboardingProto$FromSource implements Internal$EnumLite {
  FROM_UNKNOWN(0),
  FROM_SUW(1),
  FROM_SETTINGS(2),
  FROM_SAFETY_ISSUE(3),
  FROM_FRR_NOTIFICATION(4),
  ;

  public final int getNumber() {
    return value;
  }

  /**
   * Returns null for any number outside 0 to 4, so callers must handle values that have no
   * constant here.
   */
  public static BiometricsOnboardingProto$FromSource forNumber(int value) {
    switch (value) {
      case 0: return FROM_UNKNOWN;
      case 1: return FROM_SUW;
      case 2: return FROM_SETTINGS;
      case 3: return FROM_SAFETY_ISSUE;
      case 4: return FROM_FRR_NOTIFICATION;
      default: return null;
    }
  }

  /**
   * Delegates to forNumber, so lookups through the map and direct calls always agree.
   */
  private static final Internal$EnumLiteMap<
      BiometricsOnboardingProto$FromSource> internalValueMap =
        new Internal$EnumLiteMap<BiometricsOnboardingProto$FromSource>() {
          @Override
          public BiometricsOnboardingProto$FromSource findValueByNumber(int number) {
            return BiometricsOnboardingProto$FromSource.forNumber(number);
          }
        };

  public static Internal$EnumVerifier internalGetVerifier() {
    return BiometricsOnboardingProto$FromSource$FromSourceVerifier.INSTANCE;
  }

  private final int value;

  private BiometricsOnboardingProto$FromSource(int value) {
    this.value = value;
  }
}
