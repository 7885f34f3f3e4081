package app.lifecycle;

/**
 * A repository that registers receivers or observers and removes them in close().
 */
public interface Closeable {
    void close();
}
