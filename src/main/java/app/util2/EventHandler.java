/*
 * Turns a raw parameter map into an Event and records it in the shared EventStore. send reads the
 * type code and timestamp from the map, lets the subclass's extractParams pick the payload
 * entries, flattens them to one string, classifies the source with typeFrom, and hands the event
 * to the store. Subclasses must also supply ValueExtractor.extract, which this class leaves
 * abstract.
 */
package app.util2;

import android.content.Context;

import java.util.Map;

import app.core.ProfileInstallerHelper;
import events.EventStore;
import app.algorithm.AlgorithmUtils;
import config.EventConfig;
import serialization.DepthMode;

/**
 * 事件处理器
 */
public abstract class EventHandler implements ValueExtractor {
    public final Context context;
    public final EventConfig config;
    public final ProfileInstallerHelper executor;
    public final EventStore store;

    public EventHandler(Context context, EventConfig config) {

        // Keeps the application context so the handler does not hold on to a shorter-lived one.
        this.context = context.getApplicationContext();
        this.config = config;

        this.executor = ProfileInstallerHelper.getInstance();
        this.store = EventStore.getInstance(context, this.config);
    }

    /**
     * Only the value "dl" under key "t" maps to DEVICE; any other value, including a missing key,
     * gives UIX.
     */
    public static EventSource typeFrom(Map<String, String> params) {

        String value = params.get("t");

        if ("dl".equals(value)) {

            return EventSource.DEVICE;

        } else {

            return EventSource.UIX;

        }
    }

    public void send(Map<String, String> params) {

        String code = params.get("t");
        String time = params.get("ts");

        // "ts" must be a decimal long; a missing or non-numeric value makes Long.parseLong throw
        // before anything is recorded.
        long now = Long.parseLong(time);

        Map<String, String> store = extractParams(params);

        String value = AlgorithmUtils.mapToString(store, DepthMode.ONE_DEPTH);

        EventSource type = typeFrom(params);

        Event event = new Event(code, now, value, type);

        this.store.record(event);

    }

    public abstract Map<String, String> extractParams(Map<String, String> params);

}
