/*
 * Untyped two-argument test that returns a boolean through test2.
 */
package app.functional;

public interface ObjectBiPredicate {
   boolean test2(Object first, Object second);
}
