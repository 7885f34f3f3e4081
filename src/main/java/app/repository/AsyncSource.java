package app.repository;

/** Bluetooth on/off state source. */
public interface AsyncSource {
    h2.g_2 observeState();
}
