package app.resource;

/** A resource held until close(). */
public interface ResourceHandle {
    void close();
}
