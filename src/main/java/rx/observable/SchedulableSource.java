package rx.observable;

import operators.WrappedSource;

/**
 * An observable under the name some callers use; a link of the line Observable > EventStream > ... > Stream.
 */
public abstract class SchedulableSource extends WrappedSource {
}
