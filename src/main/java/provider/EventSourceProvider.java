package provider;

/** Provides an event source. */
public interface EventSourceProvider {
    source.EventSource eventSource();
}
