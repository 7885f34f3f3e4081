package app.ber;

import app.continuity.FrequencySelector;

import java.io.IOException;

/**
 * A constructed collection being parsed. Kind 0 is an indefinite-length SEQUENCE, 1 an
 * indefinite-length SET, 2 an EXTERNAL, 3 a definite-length SEQUENCE and 4 a definite-length SET.
 */
public class BerPrimitiveWrapper extends BerParserBase {
    public final int kind;
    public FrequencySelector parser;

    public BerPrimitiveWrapper(int kind) {
        this.kind = kind;
    }

    public BerPrimitiveWrapper(int kind, FrequencySelector parser) {
        this.kind = kind;
        this.parser = parser;
    }

    /** The next element, or null at the end. */
    public BerObject readObject() throws IOException {
        return parser.readObject();
    }

    @Override
    public BerTaggedBase getLoadedObject() throws IOException {
        int tag = kind == 1 || kind == 4 ? 0x31 : kind == 2 ? 0x28 : 0x30;
        return new BerSource(parser.readAllContents(), tag);
    }
}
