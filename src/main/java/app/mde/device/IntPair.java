/*
 * Immutable pair of ints named low and high, with ZERO holding two zeros; no order between them is
 * checked.
 */
package app.mde.device;

public final class IntPair {
    public static final IntPair ZERO = new IntPair(0, 0);

    public final int low;
    public final int high;

    public IntPair(int low, int high) {
        this.low = low;
        this.high = high;
    }
}
