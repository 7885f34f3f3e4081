/*
 * Parses ASN.1 values from one byte array, moving pos forward as it reads. e() returns the next
 * top-level value, or null once pos reaches the end; read() decodes identifier and length octets,
 * then either reads children up to an end-of-contents marker or copies definite-length content and
 * parses it with a nested reader. Non-universal tags become L_2, and universal tags pick a
 * subclass by number.
 */
package x2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads DER/BER-encoded ASN.1 values from a byte array, one per e() call (null at the end).
 * Constructed values are read down to their elements; indefinite lengths end at 00 00.
 */
public final class l_2 implements AutoCloseable {
    final byte[] data;
    int pos;

    public l_2(byte[] data) {
        this.data = data;
    }

    public u_2 e() throws IOException {
        return pos < data.length ? read() : null;
    }

    @Override
    public void close() {
        // Moves pos to the end, so any later e() returns null.
        pos = data.length;
    }

    int next() throws IOException {
        if (pos >= data.length) {
            throw new IOException("unexpected end of ASN.1 data");
        }
        // The mask turns the signed byte into 0 to 255.
        return data[pos++] & 0xFF;
    }

    u_2 read() throws IOException {
        int first = next();
        int tagClass = first & 0xC0;
        boolean constructed = (first & 0x20) != 0;
        int tagNo = first & 0x1F;
        // Tag numbers from 31 up continue in later octets, 7 bits each, with the high bit set on
        // all but the last: 1F 81 05 gives (1 << 7) | 5 = 133.
        if (tagNo == 0x1F) {
            tagNo = 0;
            int part;
            do {
                part = next();
                tagNo = (tagNo << 7) | (part & 0x7F);
            } while ((part & 0x80) != 0);
        }
        int length = next();
        byte[] content;
        List<u_2> children = Collections.emptyList();
        // 0x80 is an indefinite length: children are read until two zero octets; if the data ends
        // before them, next() throws.
        if (length == 0x80) {
            if (!constructed) {
                throw new IOException("indefinite length for a primitive value");
            }
            int start = pos;
            children = new ArrayList<>();
            while (pos + 1 >= data.length || data[pos] != 0 || data[pos + 1] != 0) {
                children.add(read());
            }
            // Content spans the children only; the two terminator octets are skipped after it.
            content = Arrays.copyOfRange(data, start, pos);
            pos += 2;
        } else {
            // Long form: 82 01 00 gives count 2 and length 256; a 4-octet value of 2^31 or more
            // turns negative and is rejected below.
            if (length > 0x7F) {
                int count = length & 0x7F;
                if (count > 4) {
                    throw new IOException("length too long: " + count + " octets");
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | next();
                }
            }
            if (length < 0 || length > data.length - pos) {
                throw new IOException("length " + length + " out of range");
            }
            content = Arrays.copyOfRange(data, pos, pos + length);
            pos += length;
            if (constructed) {
                children = new ArrayList<>();
                // The nested reader works on the copied content, so a child can never read past
                // its parent's end.
                l_2 inner = new l_2(content);
                for (u_2 child = inner.e(); child != null; child = inner.e()) {
                    children.add(child);
                }
            }
        }
        // Context, application and private classes all become L_2 before any universal number is
        // checked.
        if (tagClass != 0) {
            return new L_2(tagNo, constructed, content, children);
        }
        switch (tagNo) {
            case 2:
                return new m_2(content);
            case 4:
                if (constructed) {
                    // A constructed OCTET STRING is joined from its direct children's content
                    // octets in order.
                    ByteArrayOutputStream octets = new ByteArrayOutputStream();
                    for (u_2 child : children) {
                        octets.write(child.content, 0, child.content.length);
                    }
                    return new Y_2(octets.toByteArray());
                }
                return new Y_2(content);
            case 10:
                return new i_2(content);
            case 16:
            case 17:
                return new y(tagNo, content, children);
            case 12:
            case 19:
            case 20:
            case 22:
            case 26:
                return new a0_2(tagNo, content);
            default:
                return new u_2(tagNo, content);
        }
    }
}
