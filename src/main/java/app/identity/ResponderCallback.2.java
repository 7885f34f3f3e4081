package app.identity;

/**
 * Handlers cast this to TaggedWrapper and read its owner.
 */
public interface ResponderCallback {}
