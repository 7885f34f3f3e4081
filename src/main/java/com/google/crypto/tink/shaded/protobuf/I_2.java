package com.google.crypto.tink.shaded.protobuf;

/** InvalidProtocolBufferException under its generated-code name. */
public class I_2 extends InvalidProtocolBufferException {
    public I_2(String message) {
        super(message);
    }
}
