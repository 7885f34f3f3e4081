package app.resource;

public interface IdleHandler {
}
