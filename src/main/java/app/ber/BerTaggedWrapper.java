package app.ber;

/**
 * An application-specific value read with a definite length.
 */
public class BerTaggedWrapper extends BerTagged {
    public BerTaggedWrapper(BerTagged tagged) {
        super(tagged.explicitness, tagged.tagClass, tagged.tagNo, tagged.object, tagged.kind);
    }
}
