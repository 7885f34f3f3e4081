package config;

/** The settings a log sender is set up with (the analytics log context implements it). */
public interface EventConfig {
}
