package params;

/**
 * An Ed25519 public key of 32 bytes.
 */
public class Ed25519PublicKey extends AsymmetricKey {
    public final byte[] data = new byte[32];

    public Ed25519PublicKey(boolean isPrivate) {
        super(isPrivate);
    }
}
