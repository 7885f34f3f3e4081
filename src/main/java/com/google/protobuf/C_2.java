package com.google.protobuf;

/** The base of the generated builders: J is the default instance, K the message being built. */
public class C_2 extends GeneratedMessageLite.Builder {
    public final F_2 J;
    public F_2 K;

    public C_2(F_2 defaultInstance) {
        super(defaultInstance);
        J = defaultInstance;
        K = (F_2) instance;
    }

    @Override
    public void copyOnWrite() {
        super.copyOnWrite();
        K = (F_2) instance;
    }

    /** copyOnWrite(). */
    public final void c() {
        copyOnWrite();
    }

    /** build(). */
    public final F_2 a() {
        return (F_2) build();
    }

    /** Merges the set fields of src into dest. */
    public static void d(F_2 dest, F_2 src) {
        GeneratedMessageLite.mergeFrom(dest, src);
    }
}
