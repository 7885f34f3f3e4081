package com.google.crypto.tink.shaded.protobuf;

/** A message of tink's protobuf copy. */
public interface Y_2 extends com.google.protobuf.MessageLite {
}
