package app.core;

/**
 * Marks an optional component; NullCallback stands in when the component is absent.
 */
public interface Callback {
}
