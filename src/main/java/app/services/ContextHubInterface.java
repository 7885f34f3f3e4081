package app.services;

// PLACEHOLDER H9
public interface ContextHubInterface {
}
