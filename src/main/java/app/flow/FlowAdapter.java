package app.flow;

import app.reactive.ObservableSource;

import sources.ErrorDetail;

/** A task of a flowable's first value; a flowable that completes empty fails with NoSuchElementException. */
public final class FlowAdapter extends ErrorDetail {
    public FlowAdapter(ObservableSource flowable) {
        super(0, flowable);
    }
}
