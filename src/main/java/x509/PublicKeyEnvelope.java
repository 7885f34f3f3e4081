/*
 * Builds the DER form of a public key envelope from an algorithm object and a key object. The key
 * is encoded on its own and placed in a BIT STRING, which follows the algorithm inside a SEQUENCE.
 * getEncoded and encode both rebuild this structure on every call.
 */
package x509;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.encoding.Encodable;

import java.io.IOException;

/**
 * SubjectPublicKeyInfo: SEQUENCE { algorithm, BIT STRING holding the key's DER encoding }.
 */
public final class PublicKeyEnvelope implements BerObject, Encodable {
    public final BerObject algorithm;
    public final BerObject key;

    public PublicKeyEnvelope(BerObject algorithm, BerObject key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        byte[] keyBytes;
        try {
            // toPrimitive declares no checked exception, so a failure to encode the key is
            // rethrown as an unchecked IllegalStateException.
            keyBytes = key.toPrimitive().getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException("cannot encode the public key", e);
        }
        // The first content octet of a BIT STRING counts the unused bits: none here.
        byte[] bits = new byte[keyBytes.length + 1];
        // The copy starts at offset 1, so bits[0] stays zero. For example, a 91-byte key encoding
        // gives 92 content bytes.
        System.arraycopy(keyBytes, 0, bits, 1, keyBytes.length);
        // Tag 0x03 marks the BIT STRING and 0x30 the SEQUENCE. The algorithm object is placed
        // before the key.
        return new BerSource(new BerObject[] {algorithm, new BerByteSource(0x03, bits)}, 0x30);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return toPrimitive().getEncoded();
    }

    public byte[] encode() throws IOException {
        return getEncoded();
    }
}
