package app.messaging;

import android.content.Intent;

import broadcast.BroadcastManagerImpl;

/**
 * Work posted to the messaging thread. kind 1: sends the prepared connection intent through the
 * broadcast manager.
 */
public final class RunnableTask implements Runnable {
    public final BroadcastManagerImpl manager;
    public final Intent intent;
    public final int kind;

    public RunnableTask(BroadcastManagerImpl manager, Intent intent, int kind) {
        this.manager = manager;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        manager.sendBroadcast(intent);
    }
}
