package state;

/** Whether the connection service runs; running is an AtomicBoolean shared with its readers. */
public final class RunState {
    public final Object running;

    public RunState(Object running) {
        this.running = running;
    }
}
