package app.ber;

import app.continuity.FrequencySelector;

/**
 * An indefinite-length application-specific value being parsed.
 */
public class TaggedBerA extends TaggedBerB {
    public TaggedBerA(int tagClass, int tagNo, FrequencySelector parser) {
        super(tagClass, tagNo, parser);
    }
}
