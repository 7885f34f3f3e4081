package secret;

import params.AsymmetricKey;

/**
 * A NewHope public key: the raw key bytes.
 */
public final class SecretKeyInfo extends AsymmetricKey {
    public final byte[] keyData;

    public SecretKeyInfo(byte[] keyData) {
        super(false);
        this.keyData = keyData.clone();
    }
}
