package X1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Several errors that happened together; the first is the cause, the others are suppressed. */
public final class b_2 extends RuntimeException {
    public final List<Throwable> exceptions;

    public b_2(Throwable... errors) {
        super(errors.length + " exceptions occurred.", errors.length > 0 ? errors[0] : null);
        this.exceptions = Collections.unmodifiableList(Arrays.asList(errors));
        for (int i = 1; i < errors.length; i++) {
            addSuppressed(errors[i]);
        }
    }
}
