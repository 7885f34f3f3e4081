package app.chain;

import chain.TimeoutTask;

/**
 * Name under which some callers hold a task operator's result; every concrete task operator is one.
 */
public abstract class TaskStep extends TimeoutTask {
}
