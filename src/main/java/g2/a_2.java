/*
 * Runs a completable task before an observable. Subscribing starts the task; only when it
 * completes does the same Link subscribe to the observable and pass on its values, completion and
 * errors. The Link holds whichever upstream is current, so disposing it stops the task or the
 * observable, whichever is running.
 */
package g2;

import app.reactive.ObservableSource;
import app.resource.ResourceReleaser;
import app.rx.core.Stream;
import app.task.Task;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicReference;

/** kind 0: runs the completable task first; once it completes, passes on the observable's signals. */
public final class a_2 extends Stream {
    public final int kind;
    public final Task first;
    public final ObservableSource next;

    public a_2(int kind, Task first, ObservableSource next) {
        this.kind = kind;
        this.first = first;
        this.next = next;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        Link link = new Link(observer);
        // The downstream gets the Link before the task starts, so it can dispose even before the
        // switch.
        observer.onSubscribe(link);
        first.subscribe(link);
    }

    /** Holds the current upstream: first the completable, then the observable. */
    final class Link extends AtomicReference implements Observer, W1.b_2 {
        final Observer downstream;
        boolean switched;

        Link(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // replace rather than setOnce: the observable's disposable takes the place of the
            // task's.
            ResourceReleaser.replace(this, disposable);
        }

        @Override
        public void onNext(Object value) {
            if (switched) {
                downstream.onNext(value);
            }
        }

        @Override
        public void onSuccess(Object ignored) {
            // A value from the task counts as completion; the value itself is dropped.
            onComplete();
        }

        @Override
        public void onComplete() {
            // The first completion comes from the task and triggers the switch; the second comes
            // from the observable and ends the stream.
            if (switched) {
                downstream.onComplete();
            } else if (!isDisposed()) {
                switched = true;
                next.subscribe(this);
            }
        }

        @Override
        public void onError(Throwable error) {
            downstream.onError(error);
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
}
