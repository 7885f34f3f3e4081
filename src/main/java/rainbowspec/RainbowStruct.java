package rainbowspec;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.encoding.Encodable;

import java.io.IOException;

/**
 * Shared encoding helpers of the Rainbow key structures.
 */
public abstract class RainbowStruct implements BerObject, Encodable {

    protected static BerObject octets(byte[] bytes) {
        return new BerByteSource(bytes);
    }

    /** A matrix as a SEQUENCE of OCTET STRING rows. */
    protected static BerObject rows(byte[][] matrix) {
        BerObject[] rows = new BerObject[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            rows[i] = octets(matrix[i]);
        }
        return new BerSource(rows, 0x30);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return toPrimitive().getEncoded();
    }
}
