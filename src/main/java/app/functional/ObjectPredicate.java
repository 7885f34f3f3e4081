package app.functional;

/**
 * A one-argument test over untyped values; operators call it through ErrorHandler.test.
 */
public interface ObjectPredicate extends ErrorHandler {
}
