package futures;

/** A listener entry of a pending future, as CryptoUtils' atomic-helper methods name it. */
public final class Access {
}
