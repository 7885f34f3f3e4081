package com.google.crypto.tink.shaded.protobuf;

/** A CodedOutputStream of tink's protobuf copy that writes into the first length bytes of an array. */
public class n_2 extends com.google.protobuf.q {
    public n_2(byte[] buffer, int length) {
        super(buffer, length);
    }
}
