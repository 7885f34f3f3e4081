/*
 * One volatile int, so a write from an executor task is seen by other threads.
 */
package continuity.core;

public final class StateFlags {

    public volatile int state;
}
