package app.resource;

/** Contact hash store. */
public interface SecurityStore {
}
