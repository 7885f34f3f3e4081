/*
 * Wraps a byte array that the copying factories fill with fresh bytes; toByteArray hands out
 * clones, and equality and hashing go by content.
 */
package com.google.protobuf;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable byte sequence, the value of every bytes field. l_2 and k_2 are its generated-code
 * names; every value is a k_2.
 */
public abstract class ByteString {
    public static final k_2 EMPTY = new k_2(new byte[0]);

    /**
     * The constructor keeps the array it is given; only toByteArray copies it out.
     */
    final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static k_2 copyFrom(byte[] data, int offset, int length) {
        // Arrays.copyOfRange pads with zeros when offset+length passes the end and throws when
        // length is negative or offset is out of range.
        return new k_2(Arrays.copyOfRange(data, offset, offset + length));
    }

    public static k_2 copyFromUtf8(String text) {
        return new k_2(text.getBytes(StandardCharsets.UTF_8));
    }

    public final int size() {
        return bytes.length;
    }

    public final boolean isEmpty() {
        return bytes.length == 0;
    }

    public final byte[] toByteArray() {
        // A clone, so callers cannot change the array this value shares.
        return bytes.clone();
    }

    public final String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** toByteArray(). */
    public final byte[] v() {
        return toByteArray();
    }

    /** toStringUtf8(). */
    public final String x() {
        return toStringUtf8();
    }

    /** Writes the raw bytes, without a length. */
    public final void y(CodedOutputStream output) throws r_2 {
        output.C(bytes, 0, bytes.length);
    }

    @Override
    public final boolean equals(Object other) {
        // Equal bytes make equal values whatever their concrete subclass.
        return other instanceof ByteString && Arrays.equals(bytes, ((ByteString) other).bytes);
    }

    @Override
    public final int hashCode() {
        // Content-based, to match equals.
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Shows the size only, never the bytes.
        return "<ByteString size=" + bytes.length + ">";
    }
}
