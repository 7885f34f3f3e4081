package app.single;

import app.functional.ErrorHandler;
import app.reactive.CompositeException;
import app.rx.SingleObserver;

import disposables.Disposable;

import observers.Observer;

/**
 * Between a task and its observer: an error that the predicate accepts ends the task without a
 * value (onComplete); any other error, or one thrown by the predicate, goes on.
 */
public final class ErrorResumeObserver implements Observer {
    public final SingleObserver downstream;
    public final ErrorHandler predicate;

    public ErrorResumeObserver(SingleObserver downstream, ErrorHandler predicate) {
        this.downstream = downstream;
        this.predicate = predicate;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        downstream.onSubscribe(disposable);
    }

    @Override
    public void onNext(Object value) {
        downstream.onNext(value);
    }

    @Override
    public void onSuccess(Object value) {
        downstream.onSuccess(value);
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable error) {
        boolean resume;
        try {
            resume = predicate.test(error);
        } catch (Throwable e) {
            downstream.onError(new CompositeException(error, e));
            return;
        }
        if (resume) {
            downstream.onComplete();
        } else {
            downstream.onError(error);
        }
    }
}
