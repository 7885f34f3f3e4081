/*
 * Writes bytes into a caller-supplied array up to limit, advancing position. A write that would
 * pass limit throws r_2 before touching the array, so position never exceeds limit.
 */
package com.google.protobuf;

/** A CodedOutputStream that writes into the first length bytes of an array. */
public class q extends CodedOutputStream {
    public final byte[] buffer;
    public final int limit;
    public int position;

    public q(byte[] buffer, int length) {
        this.buffer = buffer;
        this.limit = length;
    }

    @Override
    public void B(byte value) throws r_2 {
        if (position >= limit) {
            throw new r_2("out of space: " + position + " of " + limit);
        }
        buffer[position++] = value;
    }

    @Override
    public void C(byte[] value, int offset, int length) throws r_2 {
        // Written as limit - position < length so that position + length cannot overflow.
        if (limit - position < length) {
            throw new r_2("out of space: " + position + " + " + length + " of " + limit);
        }
        System.arraycopy(value, offset, buffer, position, length);
        position += length;
    }
}
