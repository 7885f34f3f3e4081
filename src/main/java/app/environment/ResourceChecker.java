package app.environment;

public interface ResourceChecker {
}
