package peer;

import java.util.EnumSet;

import app.util.AppLog;

import response.ResponseChannel;
import response.ResponseMode;

/** Keeps the enabled response modes; a closed channel enables none. */
public final class ResponseChannelImpl implements ResponseChannel {
    public final EnumSet<ResponseMode> enabled = EnumSet.noneOf(ResponseMode.class);
    public boolean closed;

    @Override
    public synchronized void enable(ResponseMode mode) {
        if (!closed && mode != ResponseMode.NONE) {
            enabled.add(mode);
        }
    }

    @Override
    public synchronized void disable(ResponseMode mode) {
        enabled.remove(mode);
    }

    public synchronized void close() {
        AppLog.info("ResponseChannel", "close", "enabled=" + enabled);
        closed = true;
        enabled.clear();
    }
}
