package p2;

/** A source known to hold at most one value: get() gives it, or null when the source is empty. */
public interface d {
    Object get();
}
