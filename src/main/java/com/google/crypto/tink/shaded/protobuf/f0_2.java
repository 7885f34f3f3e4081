package com.google.crypto.tink.shaded.protobuf;

/** A message parser. */
public interface f0_2 extends com.google.protobuf.m0_2 {
}
