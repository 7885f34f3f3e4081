package config;

/** Where the connection use cases read the user's settings from (see SettingsRepository). */
public interface SettingsSource {
}
