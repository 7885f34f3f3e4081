package lifecycle;

/** A component that holds registrations and subscriptions until it is closed. */
public interface LifecycleComponent {
    void close();
}
