package merkle;

/**
 * A hash tree address (type 2): padding word (subAddress), tree height and tree index.
 */
public final class NodeAddress extends AddressBase {
    public final int subAddress;
    public final int treeHeight;
    public final int treeIndex;

    public NodeAddress(NodeAddressBuilder builder) {
        super(builder.layerAddress, builder.treeAddress, 2, builder.keyAndMask);
        this.subAddress = builder.subAddress;
        this.treeHeight = builder.treeHeight;
        this.treeIndex = builder.treeIndex;
    }

    @Override
    protected int[] words() {
        return new int[] {subAddress, treeHeight, treeIndex};
    }
}
