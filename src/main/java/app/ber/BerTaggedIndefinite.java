/*
 * Holds the tag class, number and explicitness of a tagged value being parsed and leaves the work
 * to parser. readObject steps through the elements, while getLoadedObject asks parser to build the
 * finished tagged object.
 */
package app.ber;

import app.continuity.FrequencySelector;

import java.io.IOException;

/**
 * A definite-length tagged value being parsed.
 */
public class BerTaggedIndefinite extends BerParserBase {
    public final int tagClass;
    public final int tagNo;
    /**
     * This value is passed unchanged to createTaggedObject; this class does not act on it itself.
     */
    public final boolean isExplicit;
    public final FrequencySelector parser;

    public BerTaggedIndefinite(int tagClass, int tagNo, boolean isExplicit, FrequencySelector parser) {
        this.tagClass = tagClass;
        this.tagNo = tagNo;
        this.isExplicit = isExplicit;
        this.parser = parser;
    }

    public BerObject readObject() throws IOException {
        return parser.readObject();
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        return parser.createTaggedObject(tagClass, tagNo, isExplicit);
    }
}
