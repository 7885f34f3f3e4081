package internal;

import app.functional.ErrorHandler;

/** Shared predicates for retry and filter operators. */
public final class Predicates {
    /** Accepts every value: retry on any error. */
    public static final ErrorHandler ALWAYS_TRUE = value -> true;

    private Predicates() {
    }
}
