package app.result;

import app.chain.TaskStep;

/**
 * A name in the line of task names (... > TaskStep > ErrorResult > DelayFunction > DelayedChain) under
 * which callers hold a retry-delay task; it adds no members.
 */
public abstract class ErrorResult extends TaskStep {
}
