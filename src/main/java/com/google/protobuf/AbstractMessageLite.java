/*
 * Gives messages a byte-string form built from their serialized bytes.
 */
package com.google.protobuf;

public abstract class AbstractMessageLite implements MessageLite {
    public k_2 toByteString() {
        return new k_2(toByteArray());
    }
}
