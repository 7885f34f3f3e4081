/*
 * Validates dotted object identifiers and converts them to and from BER content octets under
 * universal tag 6. getContents packs the first two arcs into one value and writes each arc in
 * base-128 groups. fromContents reverses that and rebuilds the string through the validating
 * constructor. Equality and hashing use only the dotted string.
 */
package asn1;

import app.ber.BerTaggedBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER in dotted form, e.g. 1.3.6.1.
 */
public class ObjectIdentifier extends BerTaggedBase {
    public final String id;

    public ObjectIdentifier(String id) {
        if (id == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValid(id)) {
            throw new IllegalArgumentException("string " + id + " not an OID");
        }
        this.id = id;
    }

    /** A child arc under base, e.g. ("5", 1.2) is 1.2.5. */
    public ObjectIdentifier(String branch, ObjectIdentifier base) {
        if (!isValidBranch(branch, 0)) {
            throw new IllegalArgumentException("string " + branch + " not a valid OID branch");
        }
        this.id = base.id + "." + branch;
    }

    public String getId() {
        return id;
    }

    public ObjectIdentifier branch(String branch) {
        return new ObjectIdentifier(branch, this);
    }

    private static boolean isValidBranch(String s, int start) {
        boolean digitSeen = false;
        // Scans right to left, so a dot is accepted only after a run of digits to its right, and
        // the final return needs a digit at start; "3.", ".3" and "3..4" all fail.
        for (int i = s.length() - 1; i >= start; i--) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digitSeen = true;
            } else if (c == '.' && digitSeen) {
                digitSeen = false;
            } else {
                return false;
            }
        }
        return digitSeen;
    }

    private static boolean isValid(String id) {
        // Needs a single-digit first arc from 0 to 2, then a dot and more text, e.g. "1.2" passes
        // and "12.3" fails.
        if (id.length() < 3 || id.charAt(1) != '.') {
            return false;
        }
        char first = id.charAt(0);
        return first >= '0' && first <= '2' && isValidBranch(id, 2);
    }

    /** The content octets: the first two arcs joined as 40 * a + b, each arc in base 128. */
    public byte[] getContents() {
        String[] arcs = id.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, new BigInteger(arcs[i]));
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        // Uses one 7-bit group for each started 7 bits, and at least one so zero writes 00; every
        // group but the last gets the 0x80 continuation bit, e.g. 840 gives 86 48.
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int digit = arc.shiftRight(i * 7).intValue() & 0x7f;
            out.write(i > 0 ? digit | 0x80 : digit);
        }
    }

    public static ObjectIdentifier fromContents(byte[] contents) {
        // A last byte with 0x80 set would leave an arc unfinished, so it is rejected, as are empty
        // contents.
        if (contents.length == 0 || (contents[contents.length - 1] & 0x80) != 0) {
            throw new IllegalArgumentException("invalid OID contents");
        }
        StringBuilder sb = new StringBuilder();
        BigInteger value = BigInteger.ZERO;
        boolean first = true;
        for (byte b : contents) {
            value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) == 0) {
                if (first) {
                    // Below 80 the joined value splits as value / 40 and the remainder; from 80
                    // on, the top arc is 2, e.g. 42 gives 1.2 and 100 gives 2.20.
                    int top = value.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : value.intValue() / 40;
                    sb.append(top).append('.').append(value.subtract(BigInteger.valueOf(top * 40L)));
                    first = false;
                } else {
                    sb.append('.').append(value);
                }
                value = BigInteger.ZERO;
            }
        }
        return new ObjectIdentifier(sb.toString());
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        out.writeTagged(withTag, 6, getContents());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectIdentifier && id.equals(((ObjectIdentifier) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
