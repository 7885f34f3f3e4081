package app.ber;

/**
 * The shared empty SEQUENCE.
 */
public final class BerEmpty {
    public static final BerSource EMPTY = new BerSource(new BerVector(0));

    private BerEmpty() {
    }
}
