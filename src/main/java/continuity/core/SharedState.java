/*
 * Static holder of one StateFlags that starts at 0. ExecutorInitTask sets it to 3, and
 * ExecutorReleaseTask sets it back to 0.
 */
package continuity.core;

public abstract class SharedState {

    public static final StateFlags state;

    static {
        var raw = new StateFlags();
        raw.state = 0;
        state = raw;
    }
}
