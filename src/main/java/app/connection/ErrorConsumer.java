package app.connection;

import app.auth2.ProtocolHandlerBase;
import app.functional.ObjectConsumer;
import app.protocol.AuthRequest;
import app.util.AppLog;

/**
 * Error callbacks of the auth protocol. kind 29: the peer's final response could not be handled
 * (decryption or conversion failed); the error is logged with the request and passed on.
 */
public final class ErrorConsumer implements ObjectConsumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public ErrorConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object value) {
        ProtocolHandlerBase handler = (ProtocolHandlerBase) first;
        AuthRequest request = (AuthRequest) second;
        AppLog.error(handler.tag, "handleResponse", "fail " + request + ": " + value);
    }
}
