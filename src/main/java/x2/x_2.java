package x2;

import java.security.cert.CertificateParsingException;

/** Reads the elements of a sequence one after the other. */
public final class x_2 {
    public final y sequence;
    public final int size;
    int index;

    public x_2(y sequence, int size) {
        this.sequence = sequence;
        this.size = size;
    }

    /** The next element, or null at the end. */
    public g_2 readObject() {
        return index < size ? sequence.x(index++) : null;
    }

    /**
     * The next element, which must be a tagged value, or null at the end. Anything else throws
     * CertificateParsingException without a throws clause.
     */
    public L_2 nextTagged() {
        g_2 next = readObject();
        if (next != null && !(next instanceof L_2)) {
            throw x_2.<RuntimeException>sneaky(
                    new CertificateParsingException("Expected tagged object, found " + next.getClass().getName()));
        }
        return (L_2) next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
