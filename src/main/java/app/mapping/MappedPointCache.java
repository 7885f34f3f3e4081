package app.mapping;

import app.numeric.AuthSession;
import app.numeric.FieldElement;

/** Caches the point that one mapping produced, so a repeated transform reuses it. */
public class MappedPointCache implements AuthSession {
    public CurveMapping mapping;
    public FieldElement mappedPoint;
}
