package h2;

import app.netutil.NetworkUtil;
import app.resource.ResourceReleaser;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The observer an observable operator of this package puts between its source and its downstream:
 * holds the upstream disposable, is itself the disposable the downstream gets, and ends at most once.
 */
abstract class Link extends AtomicReference implements Observer, W1.b_2 {
    final Observer downstream;
    volatile boolean done;

    Link(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (ResourceReleaser.setOnce(this, disposable)) {
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(Object value) {
        if (!done) {
            downstream.onNext(value);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (done) {
            NetworkUtil.reportUndeliverable(error);
            return;
        }
        done = true;
        downstream.onError(error);
    }

    @Override
    public void onComplete() {
        if (!done) {
            done = true;
            downstream.onComplete();
        }
    }

    /** Stops the upstream and passes the error on. */
    void fail(Throwable error) {
        dispose();
        onError(error);
    }

    @Override
    public void dispose() {
        ResourceReleaser.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return ResourceReleaser.isDisposed((Disposable) get());
    }
}
