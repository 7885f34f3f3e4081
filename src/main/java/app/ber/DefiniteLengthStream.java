/*
 * Limits reads to exactly length bytes of the parent stream, counting down remaining and keeping
 * the inherited limit equal to it. Once the count reaches zero, reads return -1 and
 * setParentEofDetect re-arms an enclosing indefinite-length stream to look for its end-of-contents
 * octets. If the parent runs out early, an EOFException is thrown.
 */
package app.ber;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exactly length bytes of the parent stream.
 */
public class DefiniteLengthStream extends BerInputStream {
    public final int originalLength;
    public int remaining;

    public DefiniteLengthStream(InputStream in, int length, int limit) {
        super(in, length);
        if (length < 0) {
            throw new IllegalArgumentException("negative lengths not allowed");
        }
        // A length equal to limit passes; only a larger length fails.
        if (length > limit) {
            throw new IllegalArgumentException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        this.originalLength = length;
        this.remaining = length;
        // An empty value is finished at once, so the parent is re-armed here, because read will
        // never be called to do it.
        if (length == 0) {
            setParentEofDetect();
        }
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException("DEF length " + originalLength + " object truncated by " + remaining);
        }
        // The parent is re-armed exactly when the last byte is consumed.
        if (--remaining == 0) {
            setParentEofDetect();
        }
        limit = remaining;
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // Never asks the parent for more than remaining, so bytes of the next value stay unread.
        int n = in.read(buf, off, Math.min(len, remaining));
        if (n < 0) {
            throw new EOFException("DEF length " + originalLength + " object truncated by " + remaining);
        }
        if ((remaining -= n) == 0) {
            setParentEofDetect();
        }
        limit = remaining;
        return n;
    }

    /** Reads the rest of the contents. */
    public byte[] toByteArray() throws IOException {
        // The array is sized from remaining, so after partial reads only the unread tail is
        // returned; for example, length 5 with 2 bytes already read gives 3 bytes.
        byte[] bytes = new byte[remaining];
        int done = 0;
        while (done < bytes.length) {
            int n = read(bytes, done, bytes.length - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        if (done < bytes.length) {
            throw new EOFException("DEF length " + originalLength + " object truncated by " + (bytes.length - done));
        }
        return bytes;
    }
}
