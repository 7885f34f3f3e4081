package com.google.protobuf;

import java.io.IOException;

/** Thrown when a CodedOutputStream over a fixed array runs out of room. */
public class r_2 extends IOException {
    public r_2(String message) {
        super(message);
    }
}
