package provider;

/** Provides an event source. */
public interface EventSourceProvider {
    sources.EventSource eventSource();
}
