package app.ber;

import java.io.InputStream;

/**
 * A stream bounded by its parent. limit is the number of bytes the stream may still hold.
 */
public abstract class BerInputStream extends InputStream {
    public final InputStream in;
    public int limit;

    protected BerInputStream(InputStream in, int limit) {
        this.in = in;
        this.limit = limit;
    }

    /** Lets an indefinite-length parent look for its end-of-contents octets again. */
    protected void setParentEofDetect() {
        if (in instanceof IndefiniteLengthStream) {
            IndefiniteLengthStream parent = (IndefiniteLengthStream) in;
            parent.eofEnabled = true;
            parent.reset();
        }
    }
}
