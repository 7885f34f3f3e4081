package app.view;

/** The shared trace of the view helpers. */
public final class TraceRegistry {
    public static final TimingTrace instance = new TimingTrace("AppView");
    public static final TimingTrace trace = instance;

    private TraceRegistry() {
    }
}
