package app.registry;

/** Provides timers and schedulers. */
public interface TimerProvider {
}
