package app.numeric;

/**
 * Cached per-point state. ScreenState keeps a state tag with four cached values and an age; a
 * lookup table built by CurveParams.createLookupTable keeps its points.
 */
public class ValueCache implements AuthSession {
    public int state;
    public int age;
    public Object cachedA;
    public Object cachedB;
    public Object cachedC;
    public Object cachedD;
    public FieldElement[] table;

    public ValueCache() {
    }

    public ValueCache(FieldElement[] points, int length) {
        this.table = new FieldElement[length];
        System.arraycopy(points, 0, table, 0, length);
    }

    /** Number of entries in the lookup table. */
    public int size() {
        return table == null ? 0 : table.length;
    }
}
