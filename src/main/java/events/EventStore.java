package events;

import android.content.Context;

import app.core.AttachAction;
import app.util2.Event;

import config.EventConfig;

/** The process's local log store: events wait in the local log database until they are sent. */
public final class EventStore {
    private static EventStore instance;

    public final AttachAction database;
    public final EventConfig config;

    private EventStore(Context context, EventConfig config) {
        this.database = new AttachAction(context.getApplicationContext());
        this.config = config;
    }

    public static synchronized EventStore getInstance(Context context, EventConfig config) {
        if (instance == null) {
            instance = new EventStore(context, config);
        }
        return instance;
    }

    public void record(Event event) {
        database.insertLog(event);
    }
}
