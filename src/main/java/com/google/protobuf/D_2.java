package com.google.protobuf;

/** The parser of every message: a new instance from the default one, filled from the bytes. */
public class D_2 implements m0_2 {
    @Override
    public GeneratedMessageLite a(GeneratedMessageLite defaultInstance, byte[] data) throws InvalidProtocolBufferException {
        GeneratedMessageLite message = defaultInstance.newMutableInstance();
        Protobuf.c.a(message.getClass()).mergeFrom(message, data);
        message.l();
        return message;
    }
}
