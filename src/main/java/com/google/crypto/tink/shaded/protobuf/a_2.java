package com.google.crypto.tink.shaded.protobuf;

/** The message base of tink's protobuf copy, over the shared runtime. */
public abstract class a_2 extends com.google.protobuf.GeneratedMessageLite implements Y_2 {
    /** toByteString(). */
    public final j_2 c() {
        return new j_2(toByteArray());
    }

    /** toByteArray(). */
    public final byte[] b() {
        return toByteArray();
    }
}
