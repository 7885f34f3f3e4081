package com.google.protobuf;

/** A protobuf enum constant: a() is its wire number. */
public interface H_2 {
    int a();
}
