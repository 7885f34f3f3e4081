package app.tasks.flow;

import streams.SourceStream;

/**
 * A name in the line of observable names (... > SourceStream > Flowable > Stream): flowables here
 * are observables without backpressure; it adds no members.
 */
public abstract class Flowable extends SourceStream {
}
