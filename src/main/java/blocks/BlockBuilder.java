package blocks;

/**
 * Holds the unmasked key block of a device record; the record builder fills block and may clear
 * valid when the key cannot be trusted.
 */
public final class BlockBuilder {
    public final int year;
    public byte[] block;
    public boolean valid;

    public BlockBuilder(int year) {
        this.year = year;
        this.valid = year >= 0;
    }
}
