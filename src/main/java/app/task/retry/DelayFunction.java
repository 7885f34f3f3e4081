package app.task.retry;

import app.result.ErrorResult;

/**
 * A name in the line of task names (... > ErrorResult > DelayFunction > DelayedChain) under which
 * callers hold a retry-delay task; it adds no members.
 */
public abstract class DelayFunction extends ErrorResult {
}
