/*
 * Low-level BER decoding helpers that work on raw streams and byte arrays. readTagNumber and
 * readLength decode the identifier and length octets. createPrimitive turns a definite-length body
 * into a typed value. contentsOf strips the header from a finished encoding.
 */
package app.ber;

import asn1.AsnInteger;
import asn1.AsnNull;
import asn1.ObjectIdentifier;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Tag and length reading, and creation of universal primitives from their contents.
 */
public final class BerUtil {
    private BerUtil() {
    }

    /**
     * The low five bits of the identifier give the tag number. The value 0x1f means the number
     * follows in base-128 octets, with the high bit set on every octet but the last; for example,
     * identifier 0x9f followed by 0x81 0x00 gives (1<<7)|0 = 128.
     */
    public static int readTagNumber(InputStream in, int tag) throws IOException {
        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f) {
            int b = in.read();
            // A first octet below 31 is rejected because such numbers fit the short form; a
            // negative value means end of stream.
            if (b < 31) {
                if (b < 0) {
                    throw new EOFException("EOF found inside tag value.");
                }
                throw new IOException("corrupted stream - high tag number < 31 found");
            }
            tagNo = b & 0x7f;
            if (tagNo == 0) {
                throw new IOException("corrupted stream - invalid high tag number found");
            }
            while ((b & 0x80) != 0) {
                // This is checked before each shift, so seven more bits cannot push the number
                // past 31 bits.
                if ((tagNo >>> 24) != 0) {
                    throw new IOException("Tag number more than 31 bits");
                }
                tagNo <<= 7;
                b = in.read();
                if (b < 0) {
                    throw new EOFException("EOF found inside tag value.");
                }
                tagNo |= b & 0x7f;
            }
        }
        return tagNo;
    }

    /** Returns -1 for an indefinite length. */
    public static int readLength(InputStream in, int limit, boolean isParsing) throws IOException {
        // Short form: a first octet below 0x80 is the length itself.
        int length = in.read();
        if ((length >>> 7) == 0) {
            return length;
        }
        // This is reached for -1, because the unsigned shift makes end of stream nonzero.
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        if (length == 0x80) {
            return -1;
        }
        if (length == 0xFF) {
            throw new IOException("invalid long form definite-length 0xFF");
        }
        // Long form: the low seven bits count the big-endian length octets that follow; for
        // example, 0x82 0x01 0x00 gives 256.
        int count = length & 0x7F;
        length = 0;
        for (int i = 0; i < count; i++) {
            int octet = in.read();
            if (octet < 0) {
                throw new EOFException("EOF found reading length");
            }
            // Stops before the next 8-bit shift could overflow 31 bits.
            if ((length >>> 23) != 0) {
                throw new IOException("long form definite-length more than 31 bits");
            }
            length = (length << 8) + octet;
        }
        // A length at or beyond limit is rejected unless isParsing is set; the indefinite length
        // has already returned -1 and skips this check.
        if (length >= limit && !isParsing) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        return length;
    }

    /**
     * Reads all remaining content, then chooses the type by tag number. 2 is an INTEGER decoded as
     * two's complement by BigInteger, 5 is a NULL that must be empty, and 6 is an OBJECT
     * IDENTIFIER. Any other tag becomes a BerByteSource that keeps its tag.
     */
    public static BerTaggedBase createPrimitive(int tagNo, DefiniteLengthStream in, byte[][] buffers) throws IOException {
        byte[] contents = in.toByteArray();
        switch (tagNo) {
            case 2:
                return new AsnInteger(new BigInteger(contents));
            case 5:
                if (contents.length != 0) {
                    throw new IllegalArgumentException("malformed NULL encoding encountered");
                }
                return AsnNull.INSTANCE;
            case 6:
                return ObjectIdentifier.fromContents(contents);
            default:
                return new BerByteSource(tagNo, contents);
        }
    }

    /** The content octets of a complete definite-length encoding. */
    public static byte[] contentsOf(byte[] encoding) {
        // Skips the identifier: one octet, or, when the low bits are 0x1f, further octets up to
        // the first one without the high bit.
        int pos = 1;
        if ((encoding[0] & 0x1f) == 0x1f) {
            while ((encoding[pos] & 0x80) != 0) {
                pos++;
            }
            pos++;
        }
        // A length octet above 0x80 is followed by that many length octets, which are skipped;
        // 0x80 or below skips nothing more.
        int first = encoding[pos++] & 0xff;
        if (first > 0x80) {
            pos += first & 0x7f;
        }
        // Everything after the header is taken as contents, up to the end of the array.
        byte[] contents = new byte[encoding.length - pos];
        System.arraycopy(encoding, pos, contents, 0, contents.length);
        return contents;
    }
}
