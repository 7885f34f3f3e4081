package e2;

import app.reactive.ObservableSource;

import chain.DelayedChain;

import observers.Observer;

import sources.ErrorDetail;

/** A task of the first value of a flowable; an empty one fails with NoSuchElementException. */
public final class r_2 extends DelayedChain {
    public final ObservableSource source;

    public r_2(ObservableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        new ErrorDetail(0, source).subscribe(observer);
    }
}
