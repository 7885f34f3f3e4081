package com.google.protobuf;

/** The SmallSortedMap that a FieldSet keeps its fields in. */
public class x0_2 extends SmallSortedMap {
    public x0_2(int maxArraySize) {
        super(maxArraySize);
    }
}
