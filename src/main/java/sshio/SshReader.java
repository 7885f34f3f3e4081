/*
 * Keeps a cursor into the buffer that each read advances, so fields must be read in wire order.
 */
package sshio;

import java.math.BigInteger;

/**
 * Reads the SSH wire format (RFC 4251): uint32-length-prefixed blocks and mpints.
 */
public final class SshReader {
    public final byte[] buffer;
    public int position;

    public SshReader(byte[] buffer) {
        this.buffer = buffer;
    }

    private int readInt() {
        // Comparing against length minus 4 keeps position plus 4 from overflowing.
        if (position > buffer.length - 4) {
            throw new IllegalArgumentException("4 bytes for U32 exceeds buffer.");
        }
        // Reads big-endian: the bytes 00 00 01 00 give 256.
        int value = (buffer[position] & 0xff) << 24 | (buffer[position + 1] & 0xff) << 16
                | (buffer[position + 2] & 0xff) << 8 | buffer[position + 3] & 0xff;
        position += 4;
        return value;
    }

    public byte[] readBlock() {
        int length = readInt();
        // A length of 2^31 or more reads as negative and is refused, as is any length that would
        // run past the end of the buffer.
        if (length < 0 || length > buffer.length - position) {
            throw new IllegalArgumentException("not enough data for block");
        }
        byte[] block = new byte[length];
        System.arraycopy(buffer, position, block, 0, length);
        position += length;
        return block;
    }

    public BigInteger readMpint() {
        byte[] block = readBlock();
        if (block.length > 0 && (block[0] & 0x80) != 0) {
            throw new IllegalArgumentException("negative mpint not allowed");
        }
        // Signum 1 reads the bytes as a magnitude; an empty block yields zero.
        return new BigInteger(1, block);
    }
}
