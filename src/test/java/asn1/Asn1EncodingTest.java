/*
 * Checks the DER bytes from the program's ASN.1 types and output stream against hand-worked
 * encodings, and round-trips and rejects object identifiers.
 */
package asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.ber.BerTaggedBase;
import app.util.StringUtil;

import org.junit.Test;

import java.util.Arrays;

/** The DER forms the key encodings are built from, checked against X.690. */
public class Asn1EncodingTest {
    private static String hex(BerTaggedBase value) throws Exception {
        return StringUtil.toHex(value.getEncoded());
    }

    @Test
    public void objectIdentifiersEncodeInBase128WithTheFirstTwoArcsJoinedAndReadBack() throws Exception {
        assertEquals("06072a8648ce3d0201", hex(new ObjectIdentifier("1.2.840.10045.2.1")));
        // 2.999.3 joins its first two arcs as 2×40+999 = 1079 = 8×128+55, written as 0x88 0x37
        // with the high bit marking continuation, then 3 as 0x03, giving contents 883703 and
        // length 3.
        assertEquals("0603883703", hex(new ObjectIdentifier("2.999.3")));
        assertEquals("06092b2403030208010107", hex(new ObjectIdentifier("1.3.36.3.3.2.8.1.1.7")));
        for (String id : new String[] {"2.999.3", "0.4.0.127.0.15.1.1.13.0", "1.2.840.113549.1.1.11"}) {
            assertEquals(id, ObjectIdentifier.fromContents(new ObjectIdentifier(id).getContents()).id);
        }
        for (String bad : new String[] {"1", "3.1", "1..2", "1.2."}) {
            try {
                new ObjectIdentifier(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void integersLengthsAndHighTagNumbersUseTheirDerForms() throws Exception {
        assertEquals("020100", hex(new AsnInteger(0)));
        // 128 needs a leading zero byte so the sign bit stays clear, while -128 fits in 0x80 and
        // -129 needs ff7f.
        assertEquals("02020080", hex(new AsnInteger(128)));
        assertEquals("020180", hex(new AsnInteger(-128)));
        assertEquals("0202ff7f", hex(new AsnInteger(-129)));
        assertEquals("0500", hex(AsnNull.INSTANCE));

        Asn1OutputStream out = new Asn1OutputStream(0);
        out.writeLength(127);
        out.writeLength(128);
        out.writeLength(300);
        out.writeHeader(0xA0, 200);
        // Lengths up to 127 take one byte, 128 becomes 81 80 and 300 becomes 82 01 2c; tag 200
        // takes the high form, 0xA0|0x1F = 0xBF, then 200 in base 128 as 81 48.
        assertEquals("7f" + "8180" + "82012c" + "bf8148", StringUtil.toHex(out.buffer.toByteArray()));
        assertEquals(3, Asn1OutputStream.lengthOfInt(300));
        assertEquals(3, Asn1OutputStream.tagSize(200));

        byte[] sequence = new BerSource(new BerObject[] {new BerByteSource(new byte[200])}, 0x30).getEncoded();
        // The 200-byte octet string adds 3 header bytes (04 81 c8) for 203 in all, and the
        // sequence around it adds 30 81 cb for 206.
        assertEquals("3081cb0481c8", StringUtil.toHex(Arrays.copyOf(sequence, 6)));
        assertEquals(206, sequence.length);
    }
}
