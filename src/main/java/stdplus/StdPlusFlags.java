/*
 * Holds values its caller has already decoded; it does no bit work and stores each field as given.
 */
package stdplus;

/** Flag byte 4 (bits 7-4) and nibbles of byte 5 of the standard-plus info. */
public final class StdPlusFlags {
    public final boolean bit7;
    public final boolean bit6;
    public final boolean bit5;
    public final boolean bit4;
    /**
     * Each nibble is kept as an int holding the value of its half of byte 5.
     */
    public final int upperNibble;
    public final int lowerNibble;

    public StdPlusFlags(boolean bit7, boolean bit6, boolean bit5, boolean bit4, int upperNibble, int lowerNibble) {
        this.bit7 = bit7;
        this.bit6 = bit6;
        this.bit5 = bit5;
        this.bit4 = bit4;
        this.upperNibble = upperNibble;
        this.lowerNibble = lowerNibble;
    }
}
