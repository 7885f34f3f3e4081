package app.factory;

/**
 * Holds the auth handler factory that an incoming request is bound to.
 */
public final class FactoryHolder {
    public final Object bond;

    public FactoryHolder(Object bond) {
        this.bond = bond;
    }
}
