package repository;

public interface CapacitySource {
}
