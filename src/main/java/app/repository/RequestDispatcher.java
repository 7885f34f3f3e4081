package app.repository;

/** Dispatches pending requests of a message kind. */
public interface RequestDispatcher {
    void dispatch(app.mde.device.MessageKind kind, int id);
}
