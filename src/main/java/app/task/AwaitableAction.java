package app.task;

import emitters.ConnectionEmitter;

/**
 * The body of a task made with create: called once per subscription with the emitter through which
 * it delivers its result or error.
 */
public interface AwaitableAction {
    void subscribe(ConnectionEmitter emitter) throws Exception;
}
