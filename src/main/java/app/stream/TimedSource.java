package app.stream;


/**
 * An observable under the name some callers use (a timed one); a link of the line Observable > ... > Stream.
 */
public abstract class TimedSource extends TimedObservable {
}
