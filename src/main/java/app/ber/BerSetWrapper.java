/*
 * Merges the segments of a constructed BIT STRING into one primitive BIT STRING with tag 3, whose
 * first octet is the pad-bit count.
 */
package app.ber;

import app.continuity.FrequencySelector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A constructed BIT STRING being parsed: the segments' data are joined and the last segment's
 * pad-bit count is kept.
 */
public class BerSetWrapper extends BerParserBase {
    public final FrequencySelector parser;

    public BerSetWrapper(FrequencySelector parser) {
        this.parser = parser;
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reserves the first output byte for the pad-bit count, which is known only after the last
        // segment has been read. With no segments the result is the single byte 00, an empty BIT
        // STRING.
        out.write(0);
        int padBits = 0;
        BerVector segments = parser.readAllContents();
        for (int i = 0; i < segments.size; i++) {
            BerTaggedBase segment = segments.get(i).toPrimitive();
            // Each segment needs at least its pad-count octet, so an empty or non-octet segment
            // aborts the read.
            if (!(segment instanceof BerByteSource) || ((BerByteSource) segment).contents.length < 1) {
                throw new IOException("malformed BIT STRING segment");
            }
            byte[] contents = ((BerByteSource) segment).contents;
            // Each segment's pad count overwrites the previous one, so only the last segment's
            // count survives; for example, segments 00 AA and 03 B0 give 03 AA B0.
            padBits = contents[0] & 0xff;
            out.write(contents, 1, contents.length - 1);
        }
        byte[] joined = out.toByteArray();
        joined[0] = (byte) padBits;
        return new BerByteSource(3, joined);
    }
}
