package com.google.protobuf;

/** The key and value types of a map field's entries (key is field 1, value field 2). */
public class Y_2 {
    public final X0_2 keyType;
    public final X0_2 valueType;

    public Y_2(X0_2 keyType, X0_2 valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }
}
