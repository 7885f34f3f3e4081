/*
 * Predicate for removeIf that cancels and removes only the ResourceHandle for this exact command.
 */
package app.command;

import java.util.function.Predicate;

import app.mde.device.MessageKind;
import app.util.AppLog;

public final class CommandRemoveFilter implements Predicate {
    public final MessageKind target;
    public final int cmdId;
    public final int type;

    public CommandRemoveFilter(MessageKind target, int cmdId, int type) {
        this.target = target;
        this.cmdId = cmdId;
        this.type = type;
    }

    @Override
    public final boolean test(Object obj) {
        ResourceHandle handle = (ResourceHandle) obj;
        // cmdId is split as registerCommand splits it: 0x0305 needs commandId 5 and sequence 3,
        // and the type must match as well.
        if (handle.target == this.target && handle.commandId == (this.cmdId & 0xff) && handle.commandType == this.type && handle.sequence == this.cmdId >> 8) {
            AppLog.debug("ActionCommandCommunicatorImpl", "stopCommand", "remove " + handle + " by cmdId=" + this.cmdId + ", type=" + this.type);
            handle.cancel();
            return true;
        }
        return false;
    }
}
