package app.ber;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of an indefinite-length value, ending at the 00 00 end-of-contents octets. Two
 * bytes are always read ahead so that the end can be seen; eofEnabled turns that check off while
 * a nested value is being read.
 */
public class IndefiniteLengthStream extends BerInputStream {
    public int b1;
    public int b2;
    public boolean eofReached;
    public boolean eofEnabled = true;

    public IndefiniteLengthStream(InputStream in, int limit) throws IOException {
        super(in, limit);
        b1 = in.read();
        b2 = in.read();
        if (b2 < 0) {
            throw new EOFException();
        }
        checkForEof();
    }

    /** Applies the current eofEnabled setting to the bytes read ahead. */
    @Override
    public void reset() {
        if (eofEnabled && b1 == 0 && b2 == 0) {
            eofReached = true;
            setParentEofDetect();
        }
    }

    private boolean checkForEof() {
        if (!eofReached && eofEnabled && b1 == 0 && b2 == 0) {
            eofReached = true;
            setParentEofDetect();
        }
        return eofReached;
    }

    @Override
    public int read() throws IOException {
        if (checkForEof()) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        int v = b1;
        b1 = b2;
        b2 = b;
        return v;
    }
}
