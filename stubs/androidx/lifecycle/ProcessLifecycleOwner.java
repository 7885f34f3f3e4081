// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (served only inside the lifecycle-process
// AAR): the lifecycle of the whole app process, driven by its counters of started and resumed
// activities.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
