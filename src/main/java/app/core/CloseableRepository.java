package app.core;

/**
 * A repository that holds platform registrations until close().
 */
public interface CloseableRepository {
    void close();
}
