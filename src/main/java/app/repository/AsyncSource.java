package app.repository;

public interface AsyncSource {
}
