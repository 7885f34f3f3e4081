package app.repository;

public interface RequestDispatcher {
}
