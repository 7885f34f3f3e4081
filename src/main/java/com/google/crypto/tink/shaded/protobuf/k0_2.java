package com.google.crypto.tink.shaded.protobuf;

/** A message's info: its default instance, the (blank) info string and the info objects. */
public class k0_2 extends com.google.protobuf.r0_2 {
    public k0_2(Object defaultInstance, String info, Object[] objects) {
        super(defaultInstance, info, objects);
    }
}
