/*
 * Runnable whose kind decides both the target's real type and the action: kind 0 retries
 * NsdServerRepository.delayedNsdUnRegister with the count raised by one, and any other kind sends
 * a REQUEST carrying the argument through a RequestDispatcher.
 */
package app.nsd;

import app.mde.device.MessageKind;
import app.repository.RequestDispatcher;
import app.task.TaskTarget;

public final class DelayedRetryTask implements Runnable {
    public final TaskTarget target;
    public final int argument;
    public final int kind;

    public DelayedRetryTask(TaskTarget taskTarget, int i, int i2) {
        this.kind = i2;
        this.target = taskTarget;
        this.argument = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((NsdServerRepository) this.target).delayedNsdUnRegister(this.argument + 1);
                return;
            default:
                RequestDispatcher requestDispatcher = (RequestDispatcher) this.target;
                int i2 = this.argument;
                // getClass() here only forces a NullPointerException for a null target before
                // dispatch.
                requestDispatcher.getClass();
                requestDispatcher.dispatch(MessageKind.REQUEST, i2);
                return;
        }
    }
}
