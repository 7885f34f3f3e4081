package app.view;

import android.os.Trace;

/** A named systrace section for view work. */
public final class TimingTrace {
    public final String name;

    public TimingTrace(String name) {
        this.name = name;
    }

    public void begin() {
        Trace.beginSection(this.name);
    }

    public void end() {
        Trace.endSection();
    }
}
