/*
 * Holds two untyped values as an immutable pair.
 */
package app.mde.device;

public final class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
