package app.registry;

public interface TimerProvider {
}
