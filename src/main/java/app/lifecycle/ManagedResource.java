package app.lifecycle;

/** A repository or manager that holds subscriptions or receivers until it is closed. */
public interface ManagedResource {
    void close();
}
