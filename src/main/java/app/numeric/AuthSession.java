package app.numeric;

/**
 * Marker for state that a Transform produces and later receives back to reuse or replace.
 */
public interface AuthSession {
}
