/*
 * Pairs a byte array with the count of bytes in it that are in use.
 */
package app.mde.device;

public final class ByteBlock {
    public final byte[] data;
    public final int length;

    public ByteBlock(byte[] dataArray, int dataLength) {
        data = dataArray;
        length = dataLength;
    }
}
