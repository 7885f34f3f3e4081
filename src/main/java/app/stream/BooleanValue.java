package app.stream;

import sources.ErrorDetail;

/** A task that succeeds with the one Boolean it holds (a flatMap step's answer known at once). */
public final class BooleanValue extends ErrorDetail {
    public BooleanValue(boolean value) {
        super(4, value);
    }
}
