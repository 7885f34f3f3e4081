package app.command;

import android.content.SharedPreferences;

/** The last command request id, kept under REQUEST_ID so ids go on after a restart. */
public final class RequestIdStore {
    public final SharedPreferences preferences;
    public int requestId;

    public RequestIdStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.requestId = preferences.getInt("REQUEST_ID", 0);
    }
}
