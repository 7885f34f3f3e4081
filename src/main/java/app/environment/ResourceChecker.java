package app.environment;

/** Checks whether Wi-Fi Aware resources are available. */
public interface ResourceChecker {
}
