/*
 * Immutable wrapper for one boolean fixed at construction.
 */
package app.holders;

public final class BooleanHolder {
    public final boolean value;
    public BooleanHolder(boolean value) { this.value = value; }
}
