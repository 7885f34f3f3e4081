/*
 * Encodes a Rainbow public key as one DER SEQUENCE in fixed positional order: the two integers as
 * given, each matrix as a SEQUENCE of OCTET STRING rows, and the vector as one OCTET STRING.
 */
package rainbowspec;

import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import asn1.AsnInteger;

/**
 * Rainbow public key: SEQUENCE { version, docLength (vinegar count), coeffQuadratic, coeffSingular,
 * coeffScalar }.
 */
public final class RainbowPublicKeyStruct extends RainbowStruct {
    public AsnInteger version;
    public AsnInteger vinegarCount;
    public byte[][] matrixP1;
    public byte[][] matrixP2;
    public byte[] vectorP3;

    @Override
    public BerTaggedBase toPrimitive() {
        return new BerSource(new BerObject[] {version, vinegarCount, rows(matrixP1), rows(matrixP2), octets(vectorP3)}, 0x30);
    }
}
