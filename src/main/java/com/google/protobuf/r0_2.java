package com.google.protobuf;

/** A message's info: its default instance, the (blank) info string and the info objects. */
public class r0_2 {
    public final Object defaultInstance;
    public final String info;
    public final Object[] objects;

    public r0_2(Object defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
