package app.numeric;

/**
 * Window-NAF precomputation: the odd multiples P, 3P, 5P... and their negations.
 */
public class PointTable extends ValueCache {
    public int width = -1;
    public int minWidth = -1;
    public int countdown = 4;
    public CurvePoint[] points;
    public CurvePoint[] negatedPoints;
    public CurvePoint doubled;
}
