package app.ber;

import java.io.IOException;

/**
 * A parser object whose value is read from the stream only when asked for.
 */
public interface LazyBerObject {
    BerTaggedBase getLoadedObject() throws IOException;
}
