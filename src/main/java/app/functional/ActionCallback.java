package app.functional;

/**
 * An action without argument or result, run when a task or observable reaches a given point.
 */
public interface ActionCallback {
    void run();
}
