package com.google.crypto.tink.shaded.protobuf;

/** The parser of every message of tink's protobuf copy. */
public class A_2 extends com.google.protobuf.D_2 implements f0_2 {
}
