package com.google.crypto.tink.shaded.protobuf;

import com.google.protobuf.GeneratedMessageLite;

/** The base of the generated builders of tink's protobuf copy: K is the message being built. */
public class z_2 extends GeneratedMessageLite.Builder {
    public C_2 K;

    public z_2(C_2 defaultInstance) {
        super(defaultInstance);
        K = (C_2) instance;
    }

    @Override
    public void copyOnWrite() {
        super.copyOnWrite();
        K = (C_2) instance;
    }

    /** copyOnWrite(). */
    public final void c() {
        copyOnWrite();
    }

    /** build(). */
    public final C_2 a() {
        return (C_2) build();
    }

    /** Merges the set fields of src into dest. */
    public static void d(C_2 dest, C_2 src) {
        GeneratedMessageLite.mergeFrom(dest, src);
    }
}
