package app.ber;

import asn1.Asn1OutputStream;

import java.io.IOException;

/**
 * A constructed value over a list of elements: a SEQUENCE unless another constructed tag is given
 * (SET 0x31, EXTERNAL 0x28). Encoded with a definite length.
 */
public class BerSource extends BerTaggedBase {
    public final int tag;
    public final BerObject[] elements;

    public BerSource(BerVector vector) {
        this(vector, 0x30);
    }

    public BerSource(BerVector vector, int tag) {
        this(vector.toArray(), tag);
    }

    public BerSource(BerObject[] elements, int tag) {
        this.elements = elements;
        this.tag = tag;
    }

    public int size() {
        return elements.length;
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        out.writeTagged(withTag, tag, encodeAll(elements));
    }
}
