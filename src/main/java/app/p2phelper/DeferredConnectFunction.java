package app.p2phelper;

import app.chain.Chain;
import app.functional.Function2;
import app.functions.PairCombiner;
import app.mde.device.ConnectionSession;
import app.task.Task;
import app.util.AppLog;

/**
 * The sequential way of receiving a session, started once the requester is known to be
 * available: when the session's network is already in use the link is made only after the user
 * accepted; otherwise the answer and the link are awaited together.
 */
public final class DeferredConnectFunction implements Function2 {
    public final boolean networkInUse;
    public final ConnectionSession session;
    /** The user's answer. */
    public final Task answer;
    /** The link to the requester. */
    public final Task connect;

    public DeferredConnectFunction(boolean networkInUse, ConnectionSession session, Task answer, Task connect) {
        this.networkInUse = networkInUse;
        this.session = session;
        this.answer = answer;
        this.connect = connect;
    }

    @Override
    public Object apply(Object available) {
        AppLog.info("ConnectionResponseUseCaseImpl", "startReceivingImpl",
                (networkInUse ? "connect after answer " : "connect with answer ") + session);
        if (networkInUse) {
            Function2 thenConnect = accepted -> connect;
            return new Chain(answer, thenConnect, 0);
        }
        return Task.zip(answer, connect, new PairCombiner(10));
    }
}
