package merkle;

/**
 * Fields of a NodeAddress under construction; kind is kept for the caller and does not change the
 * address.
 */
public final class NodeAddressBuilder {
    public final int kind;
    public int layerAddress;
    public long treeAddress;
    public int subAddress;
    public int treeHeight;
    public int treeIndex;
    public int keyAndMask;

    public NodeAddressBuilder(int kind) {
        this.kind = kind;
    }
}
