package app.single;

import app.functional.ErrorHandler;
import app.rx.SingleObserver;

import disposables.Disposable;

import observers.Observer;

/**
 * Between a task and its observer: a value that the predicate accepts goes on; any other ends the
 * task without a value (onComplete). Errors, and one thrown by the predicate, go on.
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
        boolean pass;
        try {
            pass = predicate.test(value);
        } catch (Throwable e) {
            downstream.onError(e);
            return;
        }
        if (pass) {
            downstream.onSuccess(value);
        } else {
            downstream.onComplete();
        }
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable error) {
        downstream.onError(error);
    }
}
