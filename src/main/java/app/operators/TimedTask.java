package app.operators;

import app.task.Task;

/**
 * Name under which some callers hold a task operator's result; every concrete task operator is one.
 */
public abstract class TimedTask extends Task {
}
