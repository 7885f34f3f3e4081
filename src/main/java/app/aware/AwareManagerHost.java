package app.aware;

/** Hosts the Wi-Fi Aware attach session. */
public interface AwareManagerHost {
    void close();
}
