package app.numeric;

/**
 * Turns the state cached so far (or null) into the state to cache. An implementation overrides one
 * of the two forms; each default delegates to the other.
 */
public interface Transform {
    default AuthSession transform(AuthSession value) {
        return precompute(value instanceof ValueCache ? (ValueCache) value : null);
    }

    default ValueCache precompute(ValueCache existing) {
        AuthSession result = transform(existing);
        return result instanceof ValueCache ? (ValueCache) result : null;
    }
}
