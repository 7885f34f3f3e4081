package common;

/** A value read and written only under lock. Kind 13 holds the pending connection request. */
public final class GuardedReference {
    public final Object lock = new Object();
    public final int kind;
    public Object value;

    public GuardedReference(byte unused, int kind) {
        this.kind = kind;
    }
}
