package usecase;

import android.os.CancellationSignal;

import java.util.ArrayList;

/**
 * Handles incoming connections. Work it starts watches scope; listeners holds the unregister
 * actions of the listeners it added (see ListenerCleanup).
 */
public final class ConnectionHandler {
    public final Object[] dependencies;
    public final CancellationSignal scope = new CancellationSignal();
    public final ArrayList listeners = new ArrayList();

    public ConnectionHandler(Object... dependencies) {
        this.dependencies = dependencies;
    }
}
