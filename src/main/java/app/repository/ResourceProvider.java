package app.repository;

/**
 * The screen and idle state source (ScreenOnRepository) as the service container hands it out;
 * users cast it back to read its state.
 */
public interface ResourceProvider {
}
