/*
 * Holds the one process-wide ContinuityAdapter, created eagerly at class initialization.
 */
package continuity;

public abstract class ContinuityHolder {
    public static final ContinuityAdapter instance = new ContinuityAdapter();
}
