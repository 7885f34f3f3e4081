package chain;

import app.task.retry.DelayFunction;

/**
 * The lowest of the task result names: the concrete task operators extend this class.
 */
public abstract class DelayedChain extends DelayFunction {
}
