package keyparams;

import params.AsymmetricKey;

/**
 * A private key of one of the algorithms that AlgorithmUtils numbers, with its raw key bytes.
 */
public final class PrivateKeyParams extends AsymmetricKey {
    public final int algorithmId;
    public final byte[] keyData;

    public PrivateKeyParams(int algorithmId, byte[] keyData) {
        super(true);
        this.algorithmId = algorithmId;
        this.keyData = keyData.clone();
    }
}
