package keyparams;

import app.algorithm.AlgorithmUtils;
import pubkey.PublicKeyInfo;

/**
 * A public key of one of the algorithms that AlgorithmUtils numbers, with its raw key bytes.
 */
public final class PublicKeyParams extends PublicKeyInfo {
    public final int algorithmId;

    public PublicKeyParams(int algorithmId, byte[] keyData) {
        super(false, AlgorithmUtils.algorithmOid(algorithmId), keyData);
        this.algorithmId = algorithmId;
    }
}
