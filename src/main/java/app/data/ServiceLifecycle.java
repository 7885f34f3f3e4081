package app.data;

public interface ServiceLifecycle {
}
