package app.numeric;

import java.math.BigInteger;

/**
 * A field whose elements can be made from integers.
 */
public abstract class NumberField {
    public abstract FieldValue fromBigInteger(BigInteger value);
}
