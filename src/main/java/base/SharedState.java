package base;

import java.util.concurrent.atomic.AtomicInteger;

/** A state value shared by the use cases of one service, starting at the given value. */
public final class SharedState {
    public final AtomicInteger value;

    public SharedState(int initial) {
        this.value = new AtomicInteger(initial);
    }
}
