/* Stand-in for protobuf's Internal.EnumLiteMap, under the top-level name the enums import. */
package com.google.protobuf;

/** Finds an enum value by its wire number. */
public interface Internal$EnumLiteMap<T extends Internal$EnumLite> {
    T findValueByNumber(int number);
}
