package app.encoding;

import java.io.IOException;

/**
 * Anything that has a binary encoding.
 */
public interface Encodable {
    byte[] getEncoded() throws IOException;
}
