package tasks;

import emitters.ConnectionEmitter;

/**
 * The emitter of a created task as a platform action's outcome target: P2P requests report their
 * result or error through it. The created task's emitter is one.
 */
public interface ActionEmitter extends ConnectionEmitter, ResultTarget {
}
