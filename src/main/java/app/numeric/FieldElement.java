package app.numeric;

import java.math.BigInteger;

/**
 * An element of a group used in curve arithmetic: either a field value (FieldValue) or a curve
 * point (CurvePoint). For points, multiply and square are the group operation and its doubling
 * written multiplicatively, and scale multiplies the x coordinate.
 */
public abstract class FieldElement {
    public static final CurvePoint[] EMPTY_POINTS = new CurvePoint[0];

    public abstract FieldElement add(FieldElement other);

    public abstract FieldElement subtract(FieldElement other);

    public abstract FieldElement negate();

    public abstract FieldElement multiply(FieldElement other);

    public abstract FieldElement square();

    /** This element doubled e times. */
    public abstract FieldElement timesPow2(int e);

    public abstract FieldElement scale(FieldValue factor);

    /** True for a field given by an odd prime characteristic. */
    public static boolean isPrimeField(Object field) {
        return field instanceof BigInteger && ((BigInteger) field).testBit(0) && ((BigInteger) field).isProbablePrime(40);
    }
}
