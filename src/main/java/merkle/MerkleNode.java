package merkle;

/**
 * A node of an XMSS hash tree: its n-byte value and its height in the tree.
 */
public final class MerkleNode {
    public final byte[] value;
    public final int height;

    public MerkleNode(byte[] value, int height) {
        this.value = value;
        this.height = height;
    }
}
