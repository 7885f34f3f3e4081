/*
 * Turns a parameter map into one row for an external content provider: "t" and "ts" fill their own
 * columns, and the remaining entries go into the body column, serialized one level deep. extract
 * returns 0 when the provider accepts the row and otherwise falls back to the inherited send.
 */
package sharedevents;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.algorithm.AlgorithmUtils;
import app.util.AppLog;
import app.util2.EventHandler;

import config.EventConfig;

import serialization.DepthMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Sender types 2 and 3: hands each log to the device's shared diagnostic agent through its
 * content provider; without the agent the log stays in the local log database and -1 is returned.
 */
public final class SharedEventHandler extends EventHandler {
    public static final Uri AGENT_URI = Uri.parse("content://com.sec.android.log.diagmonagent.sa/log");

    public SharedEventHandler(Context context, EventConfig config) {
        super(context, config);
    }

    @Override
    public Map<String, String> extractParams(Map<String, String> params) {
        // Works on a copy so that the caller's map keeps t and ts, since the fallback send still
        // needs the whole map.
        Map<String, String> body = new HashMap<>(params);
        body.remove("t");
        body.remove("ts");
        return body;
    }

    @Override
    public int extract(Map<String, String> params) {
        ContentValues values = new ContentValues();
        values.put("logType", params.get("t"));
        values.put("timeStamp", params.get("ts"));
        values.put("body", AlgorithmUtils.serialize(extractParams(params), DepthMode.ONE_DEPTH));
        Uri inserted;
        // A missing provider or a refused permission is treated the same as a null insert result.
        try {
            inserted = context.getContentResolver().insert(AGENT_URI, values);
        } catch (IllegalArgumentException | SecurityException e) {
            inserted = null;
        }
        if (inserted == null) {
            AppLog.warn("SharedEventHandler", "extract", "no diagnostic agent, kept locally");
            send(params);
            return -1;
        }
        return 0;
    }
}
