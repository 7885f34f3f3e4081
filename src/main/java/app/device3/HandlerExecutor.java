/*
 * Adapts a Handler to the Executor interface: execute posts each runnable to that handler instead
 * of running it on the caller's thread.
 */
package app.device3;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(MainThreadHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
