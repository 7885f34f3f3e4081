/*
 * Enum with four constants, SCALAR, VECTOR, PACKED_VECTOR and MAP, and no behaviour.
 */
package com.google.protobuf;

public enum y {
    SCALAR,
    VECTOR,
    PACKED_VECTOR,
    MAP;

    y() {
    }
}
