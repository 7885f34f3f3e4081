package app.repository;

public interface NanoAppManager {
}
