package com.google.protobuf;

/** The message base under its generated-code name. */
public abstract class a_2 extends GeneratedMessageLite {
    /** toByteString(). */
    public final k_2 d() {
        return toByteString();
    }

    /** toByteArray(). */
    public final byte[] c() {
        return toByteArray();
    }
}
