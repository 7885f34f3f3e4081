package androidx.lifecycle;

/** An observer kept as a key of the lifecycle's observer map (app.collections.MapNode). */
public interface o_2 extends LifecycleObserver {
}
