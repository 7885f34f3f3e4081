package chain;

import app.chain.TaskStep;

/**
 * The lowest of the task result names: the concrete task operators extend this class.
 */
public abstract class DelayedChain extends TaskStep {
}
