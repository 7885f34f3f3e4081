package app.connection;

import app.requester.RequestEntry;

import java.util.function.Consumer;

/** Per-requester actions; kind 5 restarts a requester's signal average (the screen came on). */
public final class ValueAction implements Consumer {
    public final int kind;

    public ValueAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        RequestEntry entry = (RequestEntry) value;
        entry.rssiCount = 0;
    }
}
