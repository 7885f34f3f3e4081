package app.functional;

/**
 * One-argument function over untyped values, as the mapping steps of tasks and observables use it.
 */
public interface Function2 {
    Object apply(Object value);
}
