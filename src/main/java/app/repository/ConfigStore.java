package app.repository;

public interface ConfigStore {
}
