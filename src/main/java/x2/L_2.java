package x2;

import java.util.List;

/** A context- or application-tagged value; L is the tag number, x() the value inside it. */
public final class L_2 extends u_2 {
    public final int L;
    public final boolean constructed;
    public final List<u_2> inner;

    public L_2(int tagNo, boolean constructed, byte[] content, List<u_2> inner) {
        super(tagNo, content);
        this.L = tagNo;
        this.constructed = constructed;
        this.inner = inner;
    }

    /** The explicitly tagged value, or the raw octets as an OCTET STRING when the tag is implicit. */
    public u_2 x() {
        if (constructed && inner.size() == 1) {
            return inner.get(0);
        }
        return new Y_2(content);
    }
}
