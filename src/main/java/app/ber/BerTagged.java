package app.ber;

import asn1.Asn1OutputStream;

import java.io.IOException;

/**
 * A context, application or private tagged value. Explicitness 1 and 3 wrap the whole encoding of
 * the object (declared and parsed explicit), 2 and 4 replace its tag (declared and parsed
 * implicit). kind records the encoding family it was built for (0 BER, 1 DER, 2 DL).
 */
public class BerTagged extends BerTaggedBase {
    public final int explicitness;
    public final int tagClass;
    public final int tagNo;
    public final BerObject object;
    public final int kind;

    public BerTagged(int explicitness, int tagClass, int tagNo, BerObject object, int kind) {
        if (object == null) {
            throw new NullPointerException("'obj' cannot be null");
        }
        if (tagClass == 0 || (tagClass & 0xC0) != tagClass) {
            throw new IllegalArgumentException("invalid tag class: " + tagClass);
        }
        this.explicitness = explicitness;
        this.tagClass = tagClass;
        this.tagNo = tagNo;
        this.object = object;
        this.kind = kind;
    }

    /**
     * A constructed, definite-length tagged value read from a stream: one element is taken as
     * explicit, anything else as an implicit SEQUENCE. Application tags are wrapped.
     */
    public static BerTaggedBase create(int tagClass, int tagNo, BerVector contents) {
        BerTagged tagged = contents.size == 1
                ? new BerTagged(3, tagClass, tagNo, contents.get(0), 2)
                : new BerTagged(4, tagClass, tagNo, new BerSource(contents), 2);
        return tagClass == 64 ? new BerTaggedWrapper(tagged) : tagged;
    }

    public boolean isExplicit() {
        return explicitness == 1 || explicitness == 3;
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        byte[] inner = object.toPrimitive().getEncoded();
        boolean constructed;
        byte[] contents;
        if (isExplicit()) {
            constructed = true;
            contents = inner;
        } else {
            constructed = (inner[0] & 0x20) != 0;
            contents = BerUtil.contentsOf(inner);
        }
        if (withTag) {
            out.writeHeader(tagClass | (constructed ? 0x20 : 0), tagNo);
        }
        out.writeLength(contents.length);
        out.writeRange(contents, 0, contents.length);
    }
}
