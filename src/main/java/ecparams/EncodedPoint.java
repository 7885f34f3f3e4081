/*
 * Wraps a curve point as a BER value. The point's own encoding, compressed or not according to the
 * flag, becomes the byte string.
 */
package ecparams;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerTaggedBase;
import app.numeric.CurvePoint;

/**
 * A curve point as an OCTET STRING in its SEC 1 encoding.
 */
public final class EncodedPoint implements BerObject {
    public final CurvePoint point;
    public final boolean compressed;

    public EncodedPoint(CurvePoint point, boolean compressed) {
        this.point = point;
        this.compressed = compressed;
    }

    public CurvePoint getPoint() {
        return point;
    }

    @Override
    public BerTaggedBase toPrimitive() {
        // The encoding is rebuilt on every call and is not cached.
        return new BerByteSource(point.getEncoded(compressed));
    }
}
