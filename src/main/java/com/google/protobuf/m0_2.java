package com.google.protobuf;

/** A message parser. */
public interface m0_2 {
    /** Parses data as a new message of defaultInstance's class. */
    GeneratedMessageLite a(GeneratedMessageLite defaultInstance, byte[] data) throws InvalidProtocolBufferException;
}
