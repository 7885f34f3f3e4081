/*
 * Wraps a downstream Observer and hands itself to downstream in onSubscribe, so disposing
 * downstream's handle cancels upstream. The volatile done flag is set once a terminal signal is
 * accepted or dispose is called; after that, items are dropped and late errors go to
 * NetworkUtil.reportUndeliverable.
 */
package app.rx2;

import observers.Observer;

import disposables.Disposable;

import app.continuity.FrequencySelector;

import app.resource.ResourceReleaser;
import app.netutil.NetworkUtil;
import signals.Signals;
import signals.ErrorSignal;
import signals.ExceptionFactory;

/// Serializes signals to the downstream observer; signals arriving while
/// another one is being delivered are queued and drained afterwards.
public final class AttachAction implements Observer, Disposable {

    public final Observer downstream;

    /**
     * Set in onSubscribe; dispose and isDisposed dereference it, so they need onSubscribe to have
     * run first.
     */
    public Disposable upstream;

    /**
     * Guarded by this object's monitor; the thread that set it to true must drain the queue before
     * clearing it.
     */
    public boolean emitting;
    public FrequencySelector queue;

    /**
     * volatile so the unlocked fast-path checks see a terminal state set under the lock by another
     * thread. Each check is repeated inside synchronized.
     */
    public volatile boolean done;

    public AttachAction(Observer node) {
        this.downstream = node;
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            // Another thread is delivering, so the completion is queued for that thread to replay;
            // done stays false here.
            if (emitting) {
                FrequencySelector q = this.queue;
                if (q == null) {
                    q = new FrequencySelector();
                    this.queue = q;
                }
                q.append(Signals.COMPLETE);
                return;
            }
            // emitting is left true so that no later signal can start a new delivery.
            done = true;
            emitting = true;
        }
        downstream.onComplete();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // d is stored and downstream is given this wrapper only when ResourceReleaser.validate
        // accepts d against the current upstream.
        if (ResourceReleaser.validate(upstream, d)) {
            upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(Object t) {
        if (done) {
            return;
        }
        // A null item breaks the observer contract, so upstream is cancelled and an error is sent
        // downstream instead.
        if (t == null) {
            upstream.dispose();
            onError(ExceptionFactory.create("onNext called with a null value."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                FrequencySelector q;

                q = this.queue;
                if (q == null) {
                    q = new FrequencySelector();
                    this.queue = q;
                }
                Object sentinel = Signals.COMPLETE;
                q.append(t);
                return;
            }
            emitting = true;
        }

        // The item is delivered outside the lock, so downstream callbacks that re-enter are queued
        // rather than blocked.
        downstream.onNext(t);

        for (;;) {
            FrequencySelector q;

            // The whole queue is taken and cleared under the lock, and emitting is cleared only
            // when the queue is empty. Signals queued during a replay are handled by the next pass
            // of the loop.
            synchronized (this) {
                q = this.queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                this.queue = null;
            }

            var a = downstream;
            // Each link holds four signals; slot 4 points to the next link.
            for (Object[] os = (Object[]) q.primary; os != null; os = (Object[]) os[4]) {
                for (int i = 0; i < 4; i++) {
                    Object v = os[i];
                    if (v == null) {
                        break;
                    }
                    // A terminal signal ends the drain with emitting still true, so nothing after
                    // it is delivered.
                    if (v == Signals.COMPLETE) {
                        a.onComplete();
                        return;
                    } else if (v instanceof ErrorSignal) {
                        a.onError(((ErrorSignal) v).error);
                        return;
                    } else {
                        a.onNext(v);
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        // done is set before cancelling, so signals that race with disposal are dropped.
        done = true;
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onError(Throwable t) {
        // After a terminal signal or dispose, the error cannot be delivered and is reported
        // instead.
        if (done) {
            NetworkUtil.reportUndeliverable(t);
            return;
        }
        boolean report;
        synchronized (this) {
            if (done) {
                report = true;
            } else if (emitting) {
                done = true;
                FrequencySelector q = this.queue;
                if (q == null) {
                    q = new FrequencySelector();
                    this.queue = q;
                }
                Object ex = Signals.COMPLETE;
                Object next = new ErrorSignal(t);
                // The error takes the first queue slot.
                ((Object[]) q.primary)[0] = next;
                return;
            } else {
                // This is the idle path: the error is delivered directly, and emitting stays set.
                done = true;
                emitting = true;
                report = false;
            }
        }
        if (report) {
            NetworkUtil.reportUndeliverable(t);
            return;
        }
        downstream.onError(t);
    }
}
