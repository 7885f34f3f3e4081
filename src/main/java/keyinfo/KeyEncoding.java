/*
 * Builds SubjectPublicKeyInfo by encoding the key object to bytes and wrapping them as a BIT
 * STRING after the algorithm identifier; getEncoded simply encodes what toPrimitive builds.
 */
package keyinfo;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.encoding.Encodable;

import java.io.IOException;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING },
 * where the bit string holds the DER encoding of the key.
 */
public final class KeyEncoding implements BerObject, Encodable {
    public final AlgorithmIdentifier algorithm;
    public final BerObject publicKey;

    public KeyEncoding(AlgorithmIdentifier algorithm, BerObject publicKey) {
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        try {
            byte[] key = publicKey.toPrimitive().getEncoded();
            // One extra leading byte: a BIT STRING's first content octet counts unused trailing
            // bits and stays 0 because the key is whole bytes; e.g. a 32-byte key gives 33 bytes.
            byte[] bits = new byte[key.length + 1];
            System.arraycopy(key, 0, bits, 1, key.length);
            // Tag 3 is BIT STRING.
            return new BerSource(new BerObject[] {algorithm, new BerByteSource(3, bits)}, 0x30);
        } catch (IOException e) {
            // The key's IOException is rethrown unchecked because toPrimitive declares no checked
            // exception.
            throw new IllegalStateException("unable to encode key", e);
        }
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return toPrimitive().getEncoded();
    }
}
