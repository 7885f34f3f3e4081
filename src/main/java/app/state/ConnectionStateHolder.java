package app.state;

/** Holds connection and Wi-Fi capability state. */
public interface ConnectionStateHolder extends platform.StateProvider {
}
