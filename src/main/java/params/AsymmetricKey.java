package params;

/**
 * Base of public and private key parameters.
 */
public class AsymmetricKey {
    public final boolean isPrivate;

    public AsymmetricKey(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
