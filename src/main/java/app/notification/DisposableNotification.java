package app.notification;

import disposables.Disposable;

/** An onSubscribe queued in place of the signal itself, carrying the upstream disposable. */
public final class DisposableNotification {
    public final Disposable disposable;

    public DisposableNotification(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public String toString() {
        return "Signals.Disposable[" + disposable + "]";
    }
}
