package app.repository;

/**
 * Marks a platform state monitor kept by the service container (GnssMonitorRepository).
 */
public interface Monitor {
}
