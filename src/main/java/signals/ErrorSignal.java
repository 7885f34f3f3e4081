package signals;

/**
 * An onError queued in place of the signal itself.
 */
public final class ErrorSignal {
    public final Throwable error;

    public ErrorSignal(Throwable error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Signals.Error[" + error + "]";
    }
}
