package platform;

/**
 * Gives the scheduler on which repository streams do their blocking work.
 */
public interface SchedulerProvider {
    U1.e_2 io();
}
