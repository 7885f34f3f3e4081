package localevents;

import android.content.Context;

import app.util2.EventHandler;

import config.EventConfig;

import java.util.HashMap;
import java.util.Map;

/** Sender type 0: keeps each log in the local log database. */
public final class LocalEventHandler extends EventHandler {

    public LocalEventHandler(Context context, EventConfig config) {
        super(context, config);
    }

    /** Everything but the type ("t") and time ("ts"), which the event carries itself. */
    @Override
    public Map<String, String> extractParams(Map<String, String> params) {
        Map<String, String> body = new HashMap<>(params);
        body.remove("t");
        body.remove("ts");
        return body;
    }

    @Override
    public int extract(Map<String, String> params) {
        send(params);
        return 0;
    }
}
