package app.functional;

/**
 * One-argument test over an untyped value (filters, retry conditions).
 */
public interface ErrorHandler {
    boolean test(Object value);
}
