package app.view;

/** A named systrace section for view work. */
public final class TimingTrace {
    public final String name;

    public TimingTrace(String name) {
        this.name = name;
    }
}
