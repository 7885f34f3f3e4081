package com.google.protobuf;

/** A protobuf message: it serializes to the wire format. */
public interface MessageLite {
    byte[] toByteArray();
}
