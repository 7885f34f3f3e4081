package serialization;

/** How deep a map of log values is flattened into one string: one level or two. */
public enum DepthMode {
    ONE_DEPTH(1), TWO_DEPTH(2);

    public final int depth;

    DepthMode(int depth) {
        this.depth = depth;
    }
}
