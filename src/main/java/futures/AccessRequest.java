package futures;

/** A pending future, as CryptoUtils' atomic-helper methods name it. */
public abstract class AccessRequest {
}
