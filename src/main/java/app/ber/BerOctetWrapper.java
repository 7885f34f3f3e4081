/*
 * Builds the complete OCTET STRING value once parsing reaches it. In the primitive case it reads
 * the remaining bytes of flushInternal. Otherwise it reads every segment through parser, and their
 * contents are joined in order into one new BerByteSource.
 */
package app.ber;

import app.continuity.FrequencySelector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An OCTET STRING being parsed: primitive (flushInternal holds its contents) or constructed from
 * segments (parser).
 */
public class BerOctetWrapper extends BerParserBase {
    public DefiniteLengthStream flushInternal;
    public FrequencySelector parser;

    public BerOctetWrapper() {
    }

    public BerOctetWrapper(FrequencySelector parser) {
        this.parser = parser;
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        // When flushInternal is set it takes precedence, and parser is never consulted.
        if (flushInternal != null) {
            return new BerByteSource(flushInternal.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BerVector segments = parser.readAllContents();
        for (int i = 0; i < segments.size; i++) {
            BerTaggedBase segment = segments.get(i).toPrimitive();
            // Each segment must itself reduce to a BerByteSource; any other type, such as a nested
            // SEQUENCE, aborts the whole read.
            if (!(segment instanceof BerByteSource)) {
                throw new IOException("unknown object encountered: " + segment.getClass());
            }
            out.write(((BerByteSource) segment).contents);
        }
        return new BerByteSource(out.toByteArray());
    }
}
