/*
 * Makes threads for an executor in one of two styles chosen by kind.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;

import app.thread.NamedThread;

public final class DaemonThreadFactory implements ThreadFactory {

    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            default:
                return new NamedThread(runnable);
            // Kind 0 gives a daemon thread at the lowest priority (1), so it never keeps the JVM
            // alive; other kinds get a NamedThread.
            case 0:
                Thread thread = new Thread(runnable);
                thread.setPriority(1);
                thread.setDaemon(true);
                return thread;
        }

    }
}
