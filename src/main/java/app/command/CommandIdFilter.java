/*
 * Predicate for removeIf that cancels and removes each ResourceHandle with the same target and low
 * byte of cmdId.
 */
package app.command;

import java.util.function.Predicate;

import app.mde.device.MessageKind;
import app.util.AppLog;

public final class CommandIdFilter implements Predicate {
    public final MessageKind target;
    public final int cmdId;

    public CommandIdFilter(MessageKind target, int cmdId) {
        this.target = target;
        this.cmdId = cmdId;
    }

    @Override
    public final boolean test(Object obj) {
        ResourceHandle handle = (ResourceHandle) obj;
        // Target is compared by identity and only the low byte of cmdId counts, so 0x0105 and
        // 0x0305 both match commandId 5.
        if (handle.target == this.target && handle.commandId == (this.cmdId & 0xff)) {
            AppLog.debug("ActionCommandCommunicatorImpl", "stopCommand", "remove " + handle + " by cmdId=" + this.cmdId);
            handle.cancel();
            return true;
        }
        return false;
    }
}
