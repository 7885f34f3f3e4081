package app.ber;

import app.encoding.Encodable;
import asn1.Asn1OutputStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base of every ASN.1 value. Values are equal when their DER encodings are equal.
 */
public abstract class BerTaggedBase implements BerObject, Encodable {

    /** Writes the identifier (only when withTag), the length and the contents. */
    public abstract void encode(Asn1OutputStream out, boolean withTag) throws IOException;

    @Override
    public BerTaggedBase toPrimitive() {
        return this;
    }

    @Override
    public byte[] getEncoded() throws IOException {
        Asn1OutputStream out = new Asn1OutputStream(0);
        encode(out, true);
        return out.buffer.toByteArray();
    }

    /** Compares encodings; null never matches. */
    public boolean matches(BerObject other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        try {
            return Arrays.equals(getEncoded(), other.toPrimitive().getEncoded());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BerObject && matches((BerObject) other);
    }

    @Override
    public int hashCode() {
        try {
            return Arrays.hashCode(getEncoded());
        } catch (IOException e) {
            return 0;
        }
    }

    /** The full encodings of the given objects, one after another. */
    public static byte[] encodeAll(BerObject[] objects) throws IOException {
        Asn1OutputStream out = new Asn1OutputStream(0);
        for (BerObject object : objects) {
            object.toPrimitive().encode(out, true);
        }
        return out.buffer.toByteArray();
    }
}
