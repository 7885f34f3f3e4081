package tracking;

import java.util.ArrayList;

import app.mde.device.Command;
import app.util.AppLog;

/** Keeps the last 16 commands whose receiving has started, newest last, one entry per command. */
public final class ReceiveTracker {
    public final ArrayList<Command> tracked = new ArrayList<>();

    public synchronized void track(Command command) {
        tracked.remove(command);
        tracked.add(command);
        if (tracked.size() > 16) {
            tracked.remove(0);
        }
        AppLog.info("ReceiveTracker", "track", command + ", count=" + tracked.size());
    }
}
