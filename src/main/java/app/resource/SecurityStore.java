package app.resource;

public interface SecurityStore {
}
