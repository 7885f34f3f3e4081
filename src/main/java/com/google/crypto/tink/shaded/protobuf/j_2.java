package com.google.crypto.tink.shaded.protobuf;

/** The byte string that holds its bytes in one array. */
public class j_2 extends k_2 {
    public j_2(byte[] bytes) {
        super(bytes);
    }
}
