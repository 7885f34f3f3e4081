/*
 * Contract for work with a run step and an integer delay.
 */
package app.executor;

public interface DelayedTask {

    void run();

    int getDelay();
}
