package app.counters;

/** A count that its owner raises and a reset action sets back to 0. */
public final class ResettableCounter {
    public int value;
}
