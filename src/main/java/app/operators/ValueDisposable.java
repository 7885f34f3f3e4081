/*
 * Delivers one value and then completion when run, at most once; run and dispose share the
 * inherited boolean, and whichever sets it first decides whether anything is sent.
 */
package app.operators;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends one value and completion to the observer when run, unless it was disposed first.
 */
public final class ValueDisposable extends AtomicBoolean implements Disposable, Runnable {
    public final Observer observer;
    public final Object value;

    public ValueDisposable(Observer observer, Object value) {
        this.observer = observer;
        this.value = value;
    }

    @Override
    public void run() {
        // The flag flips only once, so a second run, or a run after dispose, sends nothing.
        if (compareAndSet(false, true)) {
            observer.onNext(value);
            observer.onComplete();
        }
    }

    @Override
    public void dispose() {
        set(true);
    }

    @Override
    public boolean isDisposed() {
        return get();
    }
}
