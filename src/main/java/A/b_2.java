/*
 * Adapts an ObjectBiFunction to a single Object[] argument, passing its first and second elements
 * as the two arguments.
 */
package A;

import app.functional.ObjectBiFunction;

/** Adapts a two-argument function to the Object[] a zip hands over (kind 25). */
public final class b_2 implements Y1.f_2 {
    public final int kind;
    public final ObjectBiFunction function;

    public b_2(int kind, ObjectBiFunction function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public Object apply(Object value) {
        Object[] values = (Object[]) value;
        // Lengths other than 2, such as 1 or 3, are rejected before the function runs.
        if (values.length != 2) {
            throw new IllegalArgumentException("Array of size 2 expected but got " + values.length);
        }
        return function.apply(values[0], values[1]);
    }
}
