package reactive;

/** A merged callback holder that can be handed where an attachable callback is expected (AwareTaskDispatcher is one). */
public interface CallbackAttachable {
}
