package app.functional;

/**
 * A one-argument function over untyped values; operators call it through Function2.apply.
 */
public interface ObjectFunction extends Function2 {
}
