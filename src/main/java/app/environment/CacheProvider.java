package app.environment;

public interface CacheProvider {
}
