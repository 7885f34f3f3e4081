/*
 * Lays out an XMSS address as eight big-endian 32-bit words. Subclasses fix the type and supply
 * the three middle words through words(), and encode writes all eight into a fresh 32-byte array.
 */
package merkle;

/**
 * A 32-byte XMSS address (RFC 8391): layer, tree, type, three type-specific words, keyAndMask.
 */
public abstract class AddressBase {
    public final int layerAddress;
    public final long treeAddress;
    public final int type;
    public final int keyAndMask;

    protected AddressBase(int layerAddress, long treeAddress, int type, int keyAndMask) {
        this.layerAddress = layerAddress;
        this.treeAddress = treeAddress;
        this.type = type;
        this.keyAndMask = keyAndMask;
    }

    /** The three words between the type and keyAndMask. */
    protected abstract int[] words();

    public byte[] encode() {
        byte[] out = new byte[32];
        putInt(out, 0, layerAddress);
        // The 64-bit tree address takes two words, the high half at offset 4 and the low half at
        // 8; tree 0x100000002 writes 1, then 2.
        putInt(out, 4, (int) (treeAddress >>> 32));
        putInt(out, 8, (int) treeAddress);
        putInt(out, 12, type);
        int[] words = words();
        for (int i = 0; i < 3; i++) {
            putInt(out, 16 + 4 * i, words[i]);
        }
        putInt(out, 28, keyAndMask);
        return out;
    }

    /**
     * Writes the most significant byte first.
     */
    private static void putInt(byte[] out, int off, int value) {
        out[off] = (byte) (value >>> 24);
        out[off + 1] = (byte) (value >>> 16);
        out[off + 2] = (byte) (value >>> 8);
        out[off + 3] = (byte) value;
    }
}
