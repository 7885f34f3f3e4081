package app.ble;

import app.functional.ErrorHandler;

/**
 * A test over the values of a connect flow. kind 2: passes only a TRUE readiness value, so the
 * GATT client's connect task waits until the link is ready.
 */
public final class ConnectionListenHelper implements ErrorHandler {
    public final int kind;

    public ConnectionListenHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        return Boolean.TRUE.equals(value);
    }
}
