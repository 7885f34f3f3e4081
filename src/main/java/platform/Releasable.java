package platform;

/**
 * A repository that holds subscriptions or caches and gives them up in close().
 */
public interface Releasable {
    void close();
}
