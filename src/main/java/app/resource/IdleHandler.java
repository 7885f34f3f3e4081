package app.resource;

/** Account idle state source. */
public interface IdleHandler {
}
