package app.numeric;

/**
 * Window-NAF precomputation kept as general elements, as mapped by AttachAction.
 */
public class ParamSet implements AuthSession {
    public int width = -1;
    public int countdown = 4;
    public FieldElement[] points;
    public FieldElement[] negatedPoints;
    public FieldElement doubledPoint;
}
