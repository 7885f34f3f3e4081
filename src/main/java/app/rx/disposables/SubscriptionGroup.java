package app.rx.disposables;

import disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds subscriptions so they can be disposed together. Once disposed it stays disposed, and a
 * subscription added afterwards is disposed at once. kind is kept for the callers' constructor.
 */
public final class SubscriptionGroup implements Disposable {
    public final int kind;
    public volatile boolean disposed;
    public List entries = new ArrayList();

    public SubscriptionGroup(int kind) {
        this.kind = kind;
    }

    public boolean add(Disposable disposable) {
        synchronized (this) {
            if (!disposed) {
                entries.add(disposable);
                return true;
            }
        }
        disposable.dispose();
        return false;
    }

    /** Disposes every held subscription and the group itself. */
    public void disposeAll() {
        List list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            list = entries;
            entries = new ArrayList();
        }
        for (Object o : list) {
            ((Disposable) o).dispose();
        }
    }

    @Override
    public void dispose() {
        disposeAll();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
