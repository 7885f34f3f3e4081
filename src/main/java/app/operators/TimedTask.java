package app.operators;

import app.task.ScheduledTask;

/**
 * Name under which some callers hold a task operator's result; every concrete task operator is one.
 */
public abstract class TimedTask extends ScheduledTask {
}
