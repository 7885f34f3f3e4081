package repository;

/** Source of Wi-Fi Aware capacity. */
public interface CapacitySource {
}
