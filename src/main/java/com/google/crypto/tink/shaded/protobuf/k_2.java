package com.google.crypto.tink.shaded.protobuf;

/** ByteString under its generated-code name: the declared type of bytes fields. */
public abstract class k_2 extends ByteString {
    public static final j_2 K = new j_2(new byte[0]);

    k_2(byte[] bytes) {
        super(bytes);
    }

    /** copyFrom(data, offset, length). */
    public static j_2 i(byte[] data, int offset, int length) {
        return copyFrom(data, offset, length);
    }

    /** toByteArray(). */
    public final byte[] l() {
        return toByteArray();
    }
}
