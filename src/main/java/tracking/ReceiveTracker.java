package tracking;

import java.util.ArrayList;

import app.mde.device.Command;
import app.util.AppLog;

/** Keeps the commands whose receiving has started, newest last, one entry per command. */
public final class ReceiveTracker {
    public final ArrayList<Command> tracked = new ArrayList<>();

    public synchronized void track(Command command) {
        tracked.remove(command);
        tracked.add(command);
        AppLog.info("ReceiveTracker", "track", command + ", count=" + tracked.size());
    }
}
