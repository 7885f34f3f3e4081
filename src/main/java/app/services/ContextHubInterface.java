package app.services;

import android.content.Context;
import android.hardware.location.ContextHubManager;
import android.provider.Settings;

import java.util.HashMap;

import app.continuity.discovery.SettingsChangeObserver;

/**
 * The context hub (sensor hub) host: its manager, the open nano app sessions keyed by nano app id,
 * and the "ble_disable_nano_app" switch that closes them all.
 */
public final class ContextHubInterface {
    public final Context context;
    /** The host that registered the settings observer (an NsdServerRepository). */
    public final Object repository;
    public final HashMap sessions = new HashMap(2);
    public ContextHubManager contextHubManager;
    public SettingsChangeObserver observer;
    public boolean disableNanoApp;

    public ContextHubInterface(Context context, Object repository) {
        this.context = context;
        this.repository = repository;
        this.disableNanoApp = Settings.Global.getInt(context.getContentResolver(), "ble_disable_nano_app", 0) == 1;
    }
}
