package com.google.protobuf;

/** ByteString under its generated-code name: the declared type of bytes fields. */
public abstract class l_2 extends ByteString {
    public static final k_2 K = new k_2(new byte[0]);

    l_2(byte[] bytes) {
        super(bytes);
    }

    /** copyFrom(data, offset, length). */
    public static k_2 k(byte[] data, int offset, int length) {
        return copyFrom(data, offset, length);
    }

    /** copyFromUtf8(text). */
    public static k_2 l(String text) {
        return copyFromUtf8(text);
    }
}
