package com.google.protobuf;

/** The byte string that holds its bytes in one array; every ByteString value is one. */
public class k_2 extends l_2 {
    public k_2(byte[] bytes) {
        super(bytes);
    }
}
