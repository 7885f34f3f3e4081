package keyset;

import app.sharing.AwareTaskDispatcher;

/**
 * Wraps a set of primitives of inputClass into one primitive of wrappedClass.
 */
public interface WrapperFactory {
    Class wrappedClass();

    Class inputClass();

    Object wrap(AwareTaskDispatcher primitiveSet) throws java.security.GeneralSecurityException;
}
