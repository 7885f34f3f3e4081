package app.resource;

/** Local device session source. */
public interface SessionManager {
}
