/*
 * Records an authentication outcome and the connection it applies to; both fields start as success
 * (ErrorCode.NONE) and ConnectionInfo.DEFAULT, and toString prints "AUTH Success" or "AUTH, " plus
 * the code, then the connection.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.error.ErrorCode;

public final class AuthState {
    public static final AuthState INSTANCE = new AuthState();

    public ErrorCode authResult;
    public ConnectionInfo connection;

    public AuthState() {
        authResult = ErrorCode.NONE;
        connection = ConnectionInfo.DEFAULT;
    }

    @NonNull
    @Override
    public final String toString() {
        final String re = (authResult == ErrorCode.NONE ? " Success" : ", " + authResult);

        return "AUTH" + re + connection;
    }
}
