/*
 * Bundles several errors into one, counting them in the message and making the first the cause.
 */
package app.reactive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Several errors that happened together; the first is the cause, all are suppressed.
 */
public final class CompositeException extends RuntimeException {
    public final List exceptions;

    public CompositeException(Throwable... errors) {
        this(Arrays.asList(errors));
    }

    public CompositeException(List errors) {
        // An empty list gives a null cause and a message starting with 0.
        super(errors.size() + " exceptions occurred. ", errors.isEmpty() ? null : (Throwable) errors.get(0));
        List list = new ArrayList();
        for (Object error : errors) {
            // A null entry is kept as a NullPointerException so the list and the count stay
            // aligned.
            Throwable t = error != null ? (Throwable) error : new NullPointerException("Throwable was null!");
            list.add(t);
            // Skips the cause so it is not reported twice.
            if (t != getCause()) {
                addSuppressed(t);
            }
        }
        exceptions = Collections.unmodifiableList(list);
    }
}
