package events;

/** Marks an object that can be registered to receive events. */
public interface EventCallback {
}
