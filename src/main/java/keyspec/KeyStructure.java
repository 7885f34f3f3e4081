/*
 * Subclasses supply their fields in order, toPrimitive wraps them in a BerSource tagged 0x30
 * (SEQUENCE), and getEncoded takes the bytes from that wrapper.
 */
package keyspec;

import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.encoding.Encodable;

import java.io.IOException;

/**
 * A key structure encoded as a SEQUENCE of its fields.
 */
public abstract class KeyStructure implements BerObject, Encodable {

    protected abstract BerObject[] fields();

    @Override
    public BerTaggedBase toPrimitive() {
        // Each call builds a new field array from the current values.
        return new BerSource(fields(), 0x30);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return toPrimitive().getEncoded();
    }
}
