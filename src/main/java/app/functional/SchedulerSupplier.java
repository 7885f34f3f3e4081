package app.functional;

/**
 * Supplies a scheduler lazily; NetworkUtil.getScheduler checks the result for null.
 */
public interface SchedulerSupplier {
    Object get() throws Throwable;
}
