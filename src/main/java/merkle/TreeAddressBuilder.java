package merkle;

/**
 * Fields of a TreeAddress under construction.
 */
public final class TreeAddressBuilder {
    public int layerAddress;
    public long treeAddress;
    public int lTreeAddress;
    public int treeHeight;
    public int treeIndex;
    public int keyAndMask;
}
