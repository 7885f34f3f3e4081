package app.repository;

// PLACEHOLDER H9
public interface ContactHashSource {
}
