package app.connection;

import java.util.concurrent.TimeoutException;

import app.command.ActionCommandCommunicator;
import app.error.ErrorCode;
import app.functional.ActionCallback;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.mde.device.ConnectionSession;
import app.mde.device.Decision;
import app.mde.device.MessageKind;
import app.task.Task;
import app.util.AppLog;
import app.util.ErrorWithCode;

/**
 * The steps of receiving one connection session (ConnectionResponseUseCase.startReceiving), by
 * kind: 0 the final action, which broadcasts the connection when the session ended well;
 * 1 the failure of the pipeline; 3 the requester proved itself (authenticated); 4 the link is up;
 * 5 the answer and the link are both done; 6 joins the availability and link results;
 * 7 the user's answer, sent to the requester: accepted goes on, declined ends with REJECTED.
 */
public final class ConnectionStep implements ActionCallback, ObjectConsumer, ObjectBiFunction, Function2 {
    /** Type of the answer message; its payload is {accepted, reason, 0}. */
    public static final int ANSWER_MESSAGE = 4;

    public final ConnectionResponseUseCase owner;
    public final ConnectionSession session;
    public final int kind;

    public ConnectionStep(ConnectionResponseUseCase owner, ConnectionSession session, int kind) {
        this.owner = owner;
        this.session = session;
        this.kind = kind;
    }

    /** kind 0: the pipeline ended, successfully or not. */
    @Override
    public void run() {
        AppLog.debug("ConnectionResponseUseCaseImpl", "startReceivingImpl", "finished " + session + ", code=" + session.errorCode);
        owner.sendConnectedIntent(session);
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 1: {
                Throwable error = (Throwable) value;
                int code;
                if (error instanceof ErrorWithCode) {
                    code = ((ErrorWithCode) error).code;
                } else if (error instanceof TimeoutException) {
                    code = ErrorCode.NOTIFY_TIMEOUT.code;
                } else {
                    code = ErrorCode.UNKNOWN_ERROR.code;
                }
                if (session.errorCode == 0) {
                    session.errorCode = code;
                }
                AppLog.error("ConnectionResponseUseCaseImpl", "startReceivingImpl", "fail " + session + ", " + error);
                owner.removeConnection(session);
                return;
            }
            case 3:
                session.authenticated = true;
                return;
            case 4:
                session.ready = true;
                AppLog.info("ConnectionResponseUseCaseImpl", "getConnected", "connected " + session);
                return;
            default:
                AppLog.info("ConnectionResponseUseCaseImpl", "startReceivingImpl", "answered and connected " + session);
        }
    }

    /** kind 6: availability and link both succeeded. */
    @Override
    public Object apply(Object available, Object connected) {
        return Boolean.valueOf(Boolean.TRUE.equals(available) && connected != null);
    }

    /** kind 7: the user's answer. */
    @Override
    public Object apply(Object value) {
        Decision decision = (Decision) value;
        if (decision.accepted == 1) {
            ActionCommandCommunicator sender = (ActionCommandCommunicator) owner.adviserController;
            int commandId = session.command.commandId;
            sender.removeCommandsById(MessageKind.RESPONSE, commandId);
            sender.sendCommand(MessageKind.RESPONSE, commandId, session.command.deviceName, ANSWER_MESSAGE,
                    new byte[]{1, 0, 0}, session.channel.paired);
            return Task.just(Boolean.TRUE);
        }
        owner.sendReject(session, decision.reason);
        session.errorCode = ErrorCode.REJECTED.code;
        return Task.error(new ErrorWithCode("Rejected by user", ErrorCode.REJECTED.code));
    }
}
