/*
 * Holds one WrapperFactory and forwards every call to it: the wrapped and input primitive classes,
 * and wrapping a primitive set into one primitive.
 */
package crypto;

import app.sharing.AwareTaskDispatcher;
import keyset.WrapperFactory;

import java.security.GeneralSecurityException;

/**
 * A registered wrapper factory, as the registry hands it out.
 */
public final class PrimitiveWrapper {
    public final WrapperFactory factory;

    public PrimitiveWrapper(WrapperFactory factory) {
        this.factory = factory;
    }

    public Class getPrimitiveClass() {
        return factory.wrappedClass();
    }

    public Class getInputPrimitiveClass() {
        return factory.inputClass();
    }

    public Object wrap(AwareTaskDispatcher primitiveSet) throws GeneralSecurityException {
        return factory.wrap(primitiveSet);
    }
}
