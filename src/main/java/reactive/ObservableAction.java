package reactive;

import app.task.AwaitableAction;

import emitters.ConnectionEmitter;

import tasks.ActionEmitter;

/**
 * The body of a task made with create, written against ActionEmitter: the created task's emitter
 * is handed over as one.
 */
public interface ObservableAction extends AwaitableAction {
    void subscribe(ActionEmitter emitter);

    @Override
    default void subscribe(ConnectionEmitter emitter) {
        subscribe((ActionEmitter) emitter);
    }
}
