package app.observer;

/** An observer that buffered signals are replayed to (FrequencySelector.emitTo). */
public interface EventObserver extends observers.Observer {
}
