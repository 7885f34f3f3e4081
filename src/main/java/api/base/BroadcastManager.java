package api.base;

/** Sends the connection broadcasts to client apps (see broadcast.BroadcastManagerImpl). */
public interface BroadcastManager {
}
