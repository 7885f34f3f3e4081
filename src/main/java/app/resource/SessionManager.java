package app.resource;

public interface SessionManager {
}
