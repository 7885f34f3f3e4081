package app.stream;

import rx.observable.SchedulableSource;

/**
 * An observable under the name some callers use (a timed one); a link of the line Observable > ... > Stream.
 */
public abstract class TimedObservable extends SchedulableSource {
}
