package app.lifecycle;

/** Something closed asynchronously. */
public interface AsyncCloseable {
    void close();
}
