package app.lifecycle;

/** A repository that holds resources for the life of the service. */
public interface ResourceCloseable {
}
