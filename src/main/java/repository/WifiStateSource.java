package repository;

public interface WifiStateSource {
}
