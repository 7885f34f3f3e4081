/*
 * Untyped function that combines three arguments into one result.
 */
package app.functional;

public interface ObjectTriFunction {
   Object combine(Object first, Object second, Object third);
}
