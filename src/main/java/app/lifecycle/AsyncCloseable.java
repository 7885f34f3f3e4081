package app.lifecycle;

public interface AsyncCloseable {
}
