package app.core;

/**
 * Settings a social service session is built with; the builder reads them as given.
 */
public class SessionConfig {
}
