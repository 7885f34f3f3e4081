/*
 * Value stamped with a time, where equality and hashing look only at the value.
 */
package app.mde.device;

import androidx.annotation.NonNull;

public final class TimedValue {
    public final Object value;
    public final long timestamp;

    public TimedValue(final long timestamp, final Object value) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TimedValue.class != o.getClass()) {
            return false;
        }
        final TimedValue another = (TimedValue) o;
        // Timestamps are ignored, so the same value at two times is equal; value must be non-null.
        return value.equals(another.value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @NonNull
    @Override
    public final String toString() {
        return value + ", at=" + timestamp;
    }
}
