/*
 * Untyped two-argument function that returns a single object result.
 */
package app.functional;

public interface ObjectBiFunction {
   Object apply(Object first, Object second);
}
