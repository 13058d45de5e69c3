/* Stand-in for protobuf's Internal.EnumLite, under the top-level name the enums import. */
package com.google.protobuf;

/** An enum with a wire number. */
public interface Internal$EnumLite {
    int getNumber();
}
