package keyspec;

/**
 * XMSS^MT public key: SEQUENCE { version INTEGER (0), publicSeed OCTET STRING, root OCTET STRING }.
 */
public final class EcSignatureValue extends DsaSignatureValue {
    public EcSignatureValue(byte[] publicSeed, byte[] root) {
        super(publicSeed, root);
    }
}
