package app.ber;

import app.continuity.FrequencySelector;

import java.io.IOException;

/**
 * An indefinite-length tagged value being parsed.
 */
public class TaggedBerB extends BerParserBase {
    public final int tagClass;
    public final int tagNo;
    public final FrequencySelector parser;

    public TaggedBerB(int tagClass, int tagNo, FrequencySelector parser) {
        this.tagClass = tagClass;
        this.tagNo = tagNo;
        this.parser = parser;
    }

    /** The next contained object, or null at the end. */
    public BerObject readObject() throws IOException {
        return parser.readObject();
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        return parser.readTaggedObject(tagClass, tagNo);
    }
}
