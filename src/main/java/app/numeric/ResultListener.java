package app.numeric;

/**
 * Marker for parameters handed to a cryptographic operation.
 */
public interface ResultListener {
}
