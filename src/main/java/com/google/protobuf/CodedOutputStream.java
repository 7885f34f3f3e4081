package com.google.protobuf;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Writes protobuf wire-format values. Subclasses supply the byte sink (B, C); the static methods
 * give the encoded sizes.
 */
public abstract class CodedOutputStream {
    public static final Logger g = Logger.getLogger(CodedOutputStream.class.getName());

    /** Size of a tag with the given field number. */
    public static int y(int number) {
        return z(number << 3);
    }

    /** Size of an int32 varint: negative values take 10 bytes. */
    public static int A(int value) {
        return value >= 0 ? z(value) : 10;
    }

    /** Size of a 64-bit varint. */
    public static int A(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Size of an unsigned 32-bit varint. */
    public static int z(int value) {
        return A(value & 0xFFFFFFFFL);
    }

    /** Size of a length-prefixed UTF-8 string. */
    public static int x(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return z(length) + length;
    }

    public abstract void B(byte value) throws r_2;

    public abstract void C(byte[] value, int offset, int length) throws r_2;

    /** Writes the tag of a field: number and wire type. */
    public final void J(int number, int wireType) throws r_2 {
        K((number << 3) | wireType);
    }

    /** Writes an unsigned 32-bit varint. */
    public final void K(int value) throws r_2 {
        M(value & 0xFFFFFFFFL);
    }

    /** Writes an int32 varint, sign-extended to 64 bits. */
    public final void H(int value) throws r_2 {
        M(value);
    }

    /** Writes a 64-bit varint. */
    public final void M(long value) throws r_2 {
        while ((value & ~0x7FL) != 0) {
            B((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        B((byte) value);
    }

    /** Writes 4 little-endian bytes. */
    public final void E(int value) throws r_2 {
        for (int i = 0; i < 4; i++) {
            B((byte) (value >> (8 * i)));
        }
    }

    /** Writes 8 little-endian bytes. */
    public final void G(long value) throws r_2 {
        for (int i = 0; i < 8; i++) {
            B((byte) (value >> (8 * i)));
        }
    }

    /** Writes a length-prefixed UTF-8 string. */
    public final void I(String value) throws r_2 {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        K(bytes.length);
        C(bytes, 0, bytes.length);
    }
}
