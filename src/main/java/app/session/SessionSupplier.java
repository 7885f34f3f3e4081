package app.session;

import app.auth.AuthFactory;
import auth.AuthSessionState;

import java.util.function.Supplier;

/** Makes a new client auth session (AuthSessionState) for each run of AuthRequestManager. */
public final class SessionSupplier implements Supplier {
    public final AuthFactory factory;

    public SessionSupplier(AuthFactory factory) {
        this.factory = factory;
    }

    @Override
    public Object get() {
        return new AuthSessionState(this.factory);
    }
}
