package pqc;

/**
 * XMSS tree parameters: total tree height (size) and number of layers (depth, 1 for plain XMSS).
 */
public final class KeyParameterSet {
    public final int size;
    public final int depth;

    public KeyParameterSet(int size, int depth) {
        if (size < 2 || depth < 1 || size % depth != 0) {
            throw new IllegalArgumentException("height must be a positive multiple of layers");
        }
        this.size = size;
        this.depth = depth;
    }
}
