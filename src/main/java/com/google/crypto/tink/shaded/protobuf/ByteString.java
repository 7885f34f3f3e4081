package com.google.crypto.tink.shaded.protobuf;

/**
 * The byte string of tink's copy of the protobuf runtime. The copy shares the com.google.protobuf
 * implementation; k_2 and j_2 are its generated-code names and every value is a j_2.
 */
public abstract class ByteString extends com.google.protobuf.k_2 {
    ByteString(byte[] bytes) {
        super(bytes);
    }

    public static j_2 copyFrom(byte[] data, int offset, int length) {
        return new j_2(java.util.Arrays.copyOfRange(data, offset, offset + length));
    }
}
