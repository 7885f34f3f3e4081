package app.platform;

/** A Wi-Fi Aware publisher. */
public interface PublisherHost {
}
