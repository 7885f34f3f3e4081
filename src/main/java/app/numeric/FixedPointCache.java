package app.numeric;

/**
 * Fixed-point comb precomputation: a lookup table of 2^width entries and the offset point.
 */
public class FixedPointCache implements AuthSession {
    public FieldElement offset;
    public ValueCache lookupTable;
    public int width = -1;
}
