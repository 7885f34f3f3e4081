package app.rx.single;

import V1.l_2;

/**
 * A task under the name some callers use; a link of the line of task names (Task > ... >
 * DelayedChain) so any concrete task can be held as one.
 */
public abstract class SingleSource extends l_2 {
}
