package repository;

/** Source of Wi-Fi and Wi-Fi Aware state. */
public interface WifiStateSource {
}
