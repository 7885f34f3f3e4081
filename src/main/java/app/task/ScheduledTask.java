package app.task;

import app.rx.single.SingleSource;

/**
 * A task under the name some callers use; a link of the line of task names (Task > ... >
 * DelayedChain) so any concrete task can be held as one.
 */
public abstract class ScheduledTask extends SingleSource {
}
