package operators;

import app.stream.EventStream;

/**
 * An observable under the name some callers use; a link of the line Observable > EventStream > ... > Stream.
 */
public abstract class WrappedSource extends EventStream {
}
