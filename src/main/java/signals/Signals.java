package signals;

/**
 * Marker values queued in place of a signal; COMPLETE stands for onComplete.
 */
public enum Signals {
    COMPLETE;

    @Override
    public String toString() {
        return "Signals.Complete";
    }
}
