package pubkey;

import asn1.ObjectIdentifier;
import params.AsymmetricKey;

/**
 * A key given by its algorithm OID and raw key bytes.
 */
public class PublicKeyInfo extends AsymmetricKey {
    public final ObjectIdentifier parameters;
    public final byte[] keyData;

    public PublicKeyInfo(boolean isPrivate, ObjectIdentifier parameters, byte[] keyData) {
        super(isPrivate);
        this.parameters = parameters;
        this.keyData = keyData.clone();
    }
}
