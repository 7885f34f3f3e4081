package app.environment;

/** Shared caches of the service. */
public interface CacheProvider {
}
