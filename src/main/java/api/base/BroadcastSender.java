package api.base;

/** The sender of the connection broadcasts the use cases are given (a BroadcastManagerImpl). */
public interface BroadcastSender extends BroadcastManager {
}
