package app.task;

import app.resource.ResourceReleaser;

import disposables.Disposable;

import observers.Observer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The observer a task operator puts between its source and its downstream. It holds the current
 * upstream disposable (replaced when the operator switches to an inner task) and is itself the
 * disposable the downstream gets. onNext followed by onComplete counts as onSuccess.
 */
public abstract class TaskLink extends AtomicReference implements Observer, Disposable {
    public final Observer downstream;
    public Object last;
    public boolean done;

    protected TaskLink(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (get() == null && ResourceReleaser.setOnce(this, disposable)) {
            downstream.onSubscribe(this);
        } else {
            ResourceReleaser.replace(this, disposable);
        }
    }

    @Override
    public void onNext(Object value) {
        last = value;
    }

    @Override
    public void onComplete() {
        onSuccess(last);
    }

    @Override
    public abstract void onSuccess(Object value);

    @Override
    public void onError(Throwable error) {
        if (!done) {
            done = true;
            downstream.onError(error);
        }
    }

    /** Passes a value on once. */
    public void succeed(Object value) {
        if (!done) {
            done = true;
            downstream.onSuccess(value);
        }
    }

    /** Subscribes to a follow-up task whose result goes straight downstream. */
    public void switchTo(Task next) {
        next.subscribe(new TaskLink(downstream) {
            @Override
            public void onSubscribe(Disposable disposable) {
                ResourceReleaser.replace(TaskLink.this, disposable);
            }

            @Override
            public void onSuccess(Object value) {
                TaskLink.this.succeed(value);
            }

            @Override
            public void onError(Throwable error) {
                TaskLink.this.fail(error);
            }
        });
    }

    public void fail(Throwable error) {
        if (!done) {
            done = true;
            downstream.onError(error);
        }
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
