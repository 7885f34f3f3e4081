package futures;

/** A waiting thread's entry of a pending future, as CryptoUtils' atomic-helper methods name it. */
public final class Lease {
}
