/*
 * Encodes a PKCS#8 private key structure: toPrimitive builds the DER SEQUENCE and getEncoded
 * serializes it. Each optional part is left out when its field is null, and the version follows
 * whether a public key is present.
 */
package pkcs8;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTagged;
import app.ber.BerTaggedBase;
import app.encoding.Encodable;
import asn1.AsnInteger;
import asn1.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PKCS#8 PrivateKeyInfo: SEQUENCE { version, privateKeyAlgorithm, privateKey OCTET STRING (the DER
 * of the key), attributes [0] IMPLICIT OPTIONAL, publicKey [1] IMPLICIT BIT STRING OPTIONAL }. The
 * version is 1 when a public key is present, else 0.
 */
public final class PrivateKeyEnvelope implements BerObject, Encodable {
    public final BerObject algorithm;
    public final BerObject privateKey;
    public final AttributeSet attributes;
    public final byte[] publicKey;

    public PrivateKeyEnvelope(BerObject algorithm, BerObject privateKey, AttributeSet attributes, byte[] publicKey) {
        this.algorithm = algorithm;
        this.privateKey = privateKey;
        this.attributes = attributes;
        this.publicKey = publicKey;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        try {
            List<BerObject> fields = new ArrayList<>();
            fields.add(new AsnInteger(publicKey != null ? 1 : 0));
            fields.add(algorithm);
            // The key's whole encoding becomes the OCTET STRING content.
            fields.add(new BerByteSource(privateKey.toPrimitive().getEncoded()));
            if (attributes != null) {
                fields.add(new BerTagged(2, 0x80, 0, attributes, 1));
            }
            if (publicKey != null) {
                // A BIT STRING's first content byte counts the unused trailing bits, here 0, so a
                // 65-byte key gives 66 content bytes.
                byte[] bits = new byte[publicKey.length + 1];
                System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
                // 3 is the universal BIT STRING tag.
                fields.add(new BerTagged(2, 0x80, 1, new BerByteSource(3, bits), 1));
            }
            // 0x30 is the SEQUENCE tag, and the fields keep list order, which the structure fixes.
            return new BerSource(fields.toArray(new BerObject[0]), 0x30);
        } catch (IOException e) {
            // toPrimitive declares no checked exception, so encoding failures surface as
            // IllegalStateException.
            throw new IllegalStateException("unable to encode private key", e);
        }
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return toPrimitive().getEncoded();
    }
}
