package app.ber;

import java.io.IOException;

/**
 * Common part of the stream parser objects: the primitive form is the loaded object.
 */
public abstract class BerParserBase implements BerObject, LazyBerObject {

    @Override
    public BerTaggedBase toPrimitive() {
        try {
            return getLoadedObject();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
