/* Stand-in for protobuf's Internal.EnumVerifier, under the top-level name the enums import. */
package com.google.protobuf;

/** Tells whether a wire number belongs to an enum. */
public interface Internal$EnumVerifier {
    boolean isInRange(int number);
}
