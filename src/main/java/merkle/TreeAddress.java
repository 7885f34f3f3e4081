/*
 * Copies an L-tree address out of its builder with the type fixed at 1, and supplies the middle
 * words AddressBase encodes.
 */
package merkle;

/**
 * An L-tree address (type 1): L-tree number, tree height and tree index.
 */
public final class TreeAddress extends AddressBase {
    public final int lTreeAddress;
    public final int treeHeight;
    public final int treeIndex;

    public TreeAddress(TreeAddressBuilder builder) {
        super(builder.layerAddress, builder.treeAddress, 1, builder.keyAndMask);
        this.lTreeAddress = builder.lTreeAddress;
        this.treeHeight = builder.treeHeight;
        this.treeIndex = builder.treeIndex;
    }

    @Override
    protected int[] words() {
        // This order puts the words at byte offsets 16, 20 and 24.
        return new int[] {lTreeAddress, treeHeight, treeIndex};
    }
}
