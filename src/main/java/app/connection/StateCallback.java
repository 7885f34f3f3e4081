/*
 * Updates a ConnectionRequest as its task chain progresses, with behaviour chosen by the kind
 * given at construction. As a consumer, kinds 0 and 5 receive the subscription and set stage
 * CONNECTING with peer state 2. Kinds 1, 2 and 4 receive errors and record codes, and every other
 * kind marks DISCONNECTING and notifies the session. As a predicate, kind 3 matches a Decision
 * against the request's command and all other kinds check for DISCONNECTED. As a function, every
 * kind marks the request CONNECTED.
 */
package app.connection;

import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionStage;
import app.mde.device.Decision;
import app.mde.device.StatusInfo;
import disposables.Disposable;
import app.error.ErrorCode;
import java.util.concurrent.TimeoutException;

// Stage transition and error callbacks for a connection request, selected by kind.
public final class StateCallback implements ObjectConsumer, ErrorHandler, Function2 {

    public final int kind;
    public final ConnectionRequest connection;

    public StateCallback(ConnectionRequest connection, int kind) {
        this.kind = kind; this.connection = connection;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 2: {
                Throwable throwable = (Throwable) o;
                // A timeout gets the fixed code 438. Any other error is recorded through setError.
                if(throwable instanceof TimeoutException) {
                    ErrorCode errorCode = ErrorCode.NONE;
                    connection.errorCode = 438;
                } else {
                    connection.setError(throwable);
                }
            } break;
            case 4: {
                Throwable throwable = (Throwable) o;
                // Only a TimeoutException changes the code, to 100. Other errors leave it as it
                // was.
                if(throwable instanceof TimeoutException) {
                    ErrorCode errorCode = ErrorCode.NONE;
                    connection.errorCode = 100;
                }
            } break;
            // Every kind without a case of its own, such as 3 or 6, ends up here when used as a
            // consumer. The session is only notified when one is attached.
            default: {
                Disposable disposable = (Disposable) o;
                connection.stage = ConnectionStage.DISCONNECTING;
                if(connection.session != null)
                    connection.session.emit(connection);
            } break;
            case 5: {
                Disposable disposable = (Disposable) o;
                connection.getClass();
                connection.stage = ConnectionStage.CONNECTING;
                connection.channel.state = 2;
            } break;
            case 0: {
                Disposable disposable = (Disposable) o;
                connection.stage = ConnectionStage.CONNECTING;
                connection.channel.state = 2;
            } break;
            case 1: {
                Throwable throwable = (Throwable) o;
                ErrorCode errorCode = ErrorCode.NONE;
                connection.errorCode = 250;
            } break;
        }
    }

    @Override
    public boolean test(Object o) {
        switch (kind) {
            case 3: {
                Decision decision = (Decision) o;
                Command command = connection.command;
                String string = command.deviceName;
                int i = command.commandId;
                // Both the device name and the command id must match. A Decision with a null
                // deviceName throws NullPointerException here.
                return(decision.deviceName.equals(string)
                       && decision.commandId == i);
            }
        }
        // The value (the request for kind 7, the teardown's Boolean for kind 8) is not read: the
        // result depends only on whether this request's stage is DISCONNECTED.
        return(connection.stage == ConnectionStage.DISCONNECTED);
    }

    /**
     * Ignores kind. It stores the StatusInfo on the request's timer, sets stage CONNECTED and peer
     * state 3, and always yields true.
     */
    @Override
    public Object apply(Object o) {
        StatusInfo info = (StatusInfo) o;
        connection.timer.statusInfo = info;
        connection.stage = ConnectionStage.CONNECTED;
        connection.channel.state = 3;
        return(true);
    }
}
