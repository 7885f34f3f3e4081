package app.ber;

/**
 * An application-specific value read with an indefinite length.
 */
public class BerTaggedOuter extends BerTagged {
    public BerTaggedOuter(BerTagged tagged, int kind) {
        super(tagged.explicitness, tagged.tagClass, tagged.tagNo, tagged.object, kind);
    }
}
