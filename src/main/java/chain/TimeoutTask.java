package chain;

import app.operators.TimedTask;

/**
 * Name under which some callers hold a task operator's result; every concrete task operator is one.
 */
public abstract class TimeoutTask extends TimedTask {
}
