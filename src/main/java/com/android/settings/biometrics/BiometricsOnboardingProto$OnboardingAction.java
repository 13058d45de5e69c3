/*
 * Maps each onboarding action constant to a fixed integer number in both directions, following the
 * protobuf lite enum contract. The constructor stores each constant's number, and getNumber
 * returns it unchanged. forNumber reverses the mapping with a switch. The private value map and
 * the verifier returned by internalGetVerifier give protobuf code the same number-to-constant
 * lookup. Numbers run 0 to 16 without gaps. Adding a constant needs both a new number in the list
 * and a matching case in forNumber, or lookups of that number return null.
 */
package com.android.settings.biometrics;

import com.google.protobuf.Internal$EnumLite;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.Internal$EnumVerifier;

public enum BiometricsOnboardingProto$OnboardingAction implements Internal$EnumLite {
  ACTION_ONBOARDING_UNKNOWN(0),
  ACTION_NEXT(1),
  ACTION_SKIP(2),
  ACTION_CANCEL(3),
  ACTION_ADD_ANOTHER_FINGERPRINT(4),
  ACTION_SETUP_CAPYBARA(5),
  ACTION_CAPYBARA_SCAN(6),
  ACTION_CAPYBARA_NO_SCAN(7),
  ACTION_SETUP_FOR_FACE_A11Y(8),
  ACTION_FACE_A11Y_ON(9),
  ACTION_FACE_A11Y_OFF(10),
  ACTION_FACE_GAZE_ON(11),
  ACTION_FACE_GAZE_OFF(12),
  ACTION_FACE_SKIP_LOCK_SCREEN_ON(13),
  ACTION_FACE_SKIP_LOCK_SCREEN_OFF(14),
  ACTION_FACE_ENROLL_TRY_AGAIN(15),
  ACTION_FACE_TRY_FAST_ENROLL(16),
  ;

  public final int getNumber() {
    return value;
  }

  /**
   * For example, 9 returns ACTION_FACE_A11Y_ON and 16 returns ACTION_FACE_TRY_FAST_ENROLL, while
   * 17 or -1 return null because no case matches.
   */
  public static BiometricsOnboardingProto$OnboardingAction forNumber(int value) {
    switch (value) {
      case 0: return ACTION_ONBOARDING_UNKNOWN;
      case 1: return ACTION_NEXT;
      case 2: return ACTION_SKIP;
      case 3: return ACTION_CANCEL;
      case 4: return ACTION_ADD_ANOTHER_FINGERPRINT;
      case 5: return ACTION_SETUP_CAPYBARA;
      case 6: return ACTION_CAPYBARA_SCAN;
      case 7: return ACTION_CAPYBARA_NO_SCAN;
      case 8: return ACTION_SETUP_FOR_FACE_A11Y;
      case 9: return ACTION_FACE_A11Y_ON;
      case 10: return ACTION_FACE_A11Y_OFF;
      case 11: return ACTION_FACE_GAZE_ON;
      case 12: return ACTION_FACE_GAZE_OFF;
      case 13: return ACTION_FACE_SKIP_LOCK_SCREEN_ON;
      case 14: return ACTION_FACE_SKIP_LOCK_SCREEN_OFF;
      case 15: return ACTION_FACE_ENROLL_TRY_AGAIN;
      case 16: return ACTION_FACE_TRY_FAST_ENROLL;
      default: return null;
    }
  }

  /**
   * Delegates to forNumber, so the map and direct calls resolve every number the same way.
   */
  private static final Internal$EnumLiteMap<
      BiometricsOnboardingProto$OnboardingAction> internalValueMap =
        new Internal$EnumLiteMap<BiometricsOnboardingProto$OnboardingAction>() {
          @Override
          public BiometricsOnboardingProto$OnboardingAction findValueByNumber(int number) {
            return BiometricsOnboardingProto$OnboardingAction.forNumber(number);
          }
        };

  /**
   * Returns a shared verifier instance rather than creating one per call.
   */
  public static Internal$EnumVerifier internalGetVerifier() {
    return BiometricsOnboardingProto$OnboardingAction$OnboardingActionVerifier.INSTANCE;
  }

  /**
   * Fixed at construction; it is the number written for this constant and the key forNumber
   * switches on.
   */
  private final int value;

  private BiometricsOnboardingProto$OnboardingAction(int value) {
    this.value = value;
  }
}
