/*
 * Turns the remaining bytes of a primitive BIT STRING's stream into a BerByteSource tagged 3.
 */
package app.ber;

import java.io.IOException;

/**
 * A primitive BIT STRING being parsed.
 */
public class BerSetDefinite extends BerParserBase {
    public final DefiniteLengthStream stream;

    public BerSetDefinite(DefiniteLengthStream stream) {
        this.stream = stream;
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        byte[] contents = stream.toByteArray();
        // The first content octet holds the pad-bit count, so empty contents cannot form a BIT
        // STRING; this is reported as IllegalStateException rather than IOException.
        if (contents.length < 1) {
            throw new IllegalStateException("truncated BIT STRING detected");
        }
        return new BerByteSource(3, contents);
    }
}
