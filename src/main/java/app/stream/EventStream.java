package app.stream;

import app.reactive.ObservableSource;
import app.rx.source.DelayedSource;

import sources.EventSource;

/**
 * A name in the line of observable names (... > DelayedSource > EventStream > ... > Stream), with
 * the two combining factories.
 */
public abstract class EventStream extends DelayedSource {

    /** Every value of both sources, as they come; completes when both have completed. */
    public static EventSource merge(ObservableSource first, ObservableSource second) {
        return new EventSource(new MergedSource(new ObservableSource[] {first, second}, false), 1);
    }

    /** Once both have a value, an Object[] of the latest value of each, on every change. */
    public static EventSource combineLatest(ObservableSource first, ObservableSource second) {
        return new EventSource(new MergedSource(new ObservableSource[] {first, second}, true), 1);
    }
}
