/*
 * Watches settings and cursor changes for several owners, with kind picking the owner type and
 * what a change does. Most kinds read an integer system or global setting, where 1 means on and a
 * missing value means 0. They then cache the result on the owner and notify listeners, stop
 * pre-enable requests, or unload nano apps; kind 6 refreshes the device name instead. Kind 5, made
 * by the single-argument constructor, requeries an adapter's cursor. Android calls
 * onChange(boolean, Uri), whose default branch forwards through the base class to
 * onChange(boolean), where only kind 5 does work.
 */
package app.continuity.discovery;

import app.nsd.NsdServerRepository;

import app.social.CloudMdeSdkInterface;
import app.services.ContextHubInterface;
import app.social.ContextHubSession;
import app.social.ContinuityDiscoveryManager;

import app.device2.CloudMdeRepository;

import app.device3.DeviceNameRepository;

import app.mde.device.SyncEvent;

import app.util.AppLog;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.location.ContextHubClient;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.widget.r0_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Consumer;

public final class SettingsChangeObserver extends ContentObserver {
    /**
     * Decides both the cast applied to owner and the branch that runs; owner must be the type that
     * kind's branch expects, or onChange throws ClassCastException.
     */
    public final int kind;
    public final Object owner;

    public SettingsChangeObserver(Object obj, Handler handler, int i) {
        super(handler);
        this.kind = i;
        this.owner = obj;
    }

    /**
     * Only kind 5 asks to be told of changes it caused itself.
     */
    @Override
    public final boolean deliverSelfNotifications() {
        switch (this.kind) {
            case 5:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public final void onChange(final boolean z, final Uri uri) {
        switch (this.kind) {
            case 0: {
                final PhoneVisibilityRepository phoneVisibilityRepository = (PhoneVisibilityRepository) this.owner;
                // A missing setting reads as 0, which gives false. The cached value is written
                // under the repository lock, and pre-enables stop only when sharing has started; a
                // change to stopped is only cached.
                boolean z2 = Settings.System.getInt(((Context) ((NsdServerRepository) phoneVisibilityRepository.featureSource).context).getContentResolver(), "input_sharing_started", 0) == 1;
                synchronized (phoneVisibilityRepository.lock) {
                    phoneVisibilityRepository.cachedSharingState = z2;
                }
                if (z2) {
                    phoneVisibilityRepository.stopAllPreEnable("inputSharingStarted");
                    break;
                }
                break;
            }
            case 1: {
                CloudMdeSdkInterface cloudMdeSdkInterface = (CloudMdeSdkInterface) this.owner;
                SyncEvent syncEvent = SyncEvent.ACCOUNT_DEVICES_UPDATED;
                AppLog.info("CloudMdeSdkInterface", "onConfigurationChanged", "ACCOUNT_DEVICES_UPDATED");
                // The SDK is reset before the callback runs, so the callback sees the reset state;
                // with no callback set, the reset still happens.
                cloudMdeSdkInterface.reset();
                Consumer consumer = cloudMdeSdkInterface.callback;
                if (consumer != null) {
                    consumer.accept(syncEvent);
                    break;
                }
                break;
            }
            case 2: {
                final ContextHubInterface contextHubInterface = (ContextHubInterface) this.owner;
                HashMap map = contextHubInterface.sessions;
                contextHubInterface.disableNanoApp = Settings.Global.getInt(contextHubInterface.context.getContentResolver(), "ble_disable_nano_app", 0) == 1;
                AppLog.info("ContextHubInterface", "onChange", "isDisableNanoApp=" + contextHubInterface.disableNanoApp);
                // When the nano app is disabled, every session is unloaded and closed, the map is
                // cleared and this observer unregisters itself, so it does not see a later change
                // back to 0. A change to 0 while still registered only updates the flag.
                if (contextHubInterface.disableNanoApp) {
                    for (ContextHubSession session : (Collection<ContextHubSession>) map.values()) {
                        long nanoAppId = session.nanoAppId;
                        ContextHubClient client = session.client;
                        if (client != null) {
                            try {
                                session.logClientCall("unLoad", client, nanoAppId);
                                session.hubManager.unloadNanoApp(session.hubInfo, nanoAppId);
                            } catch (Exception e) {
                                AppLog.errorWithCause("ContextHubInterface", "unload", e);
                            }
                            // onUnloaded is called even when unloading threw, because the
                            // exception is only logged.
                            session.listener.onUnloaded();
                        }
                        ContextHubClient openClient = session.client;
                        if (openClient != null) {
                            session.logClientCall("close", openClient, session.nanoAppId);
                            ContextHubClient closingClient = session.client;
                            // client is cleared before close, so the session no longer hands out a
                            // closed client.
                            session.client = null;
                            closingClient.close();
                        }
                    }
                    map.clear();
                    SettingsChangeObserver settingsObserver = contextHubInterface.observer;
                    if (settingsObserver != null) {
                        contextHubInterface.observer = null;
                        ((NsdServerRepository) contextHubInterface.repository).unregisterContentObserver(settingsObserver);
                        break;
                    }
                }
                break;
            }
            case 3: {
                final ContinuityDiscoveryManager continuitySettingRepository = (ContinuityDiscoveryManager) this.owner;
                // A setting of 1 stores and publishes true; any other value, or a missing setting,
                // publishes false. It publishes on every change, even when the value has not
                // changed.
                Boolean continuityEnabled = continuitySettingRepository.connected = Settings.System.getInt(((Context) ((NsdServerRepository) continuitySettingRepository.settings).context).getContentResolver(), "mcf_continuity", 0) == 1;
                continuitySettingRepository.pendingRequests.publish(continuityEnabled);
                break;
            }
            case 4: {
                final CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.owner;
                boolean z3 = Settings.System.getInt(((Context) ((NsdServerRepository) cloudMdeRepository.platform).context).getContentResolver(), "mcf_family_device_share_enabled", 0) == 1;
                Boolean bool = cloudMdeRepository.familyEnabled;
                // Publishes only on the first read or a real change: null to true publishes, and
                // true to true does nothing. The cache is cleared with FAMILY_UPDATED before
                // listeners hear of it.
                if (bool == null || bool.booleanValue() != z3) {
                    cloudMdeRepository.familyEnabled = Boolean.valueOf(z3);
                    AppLog.info("CloudMdeRepository", "onChange", "isFamilyEnabled=" + cloudMdeRepository.familyEnabled);
                    SyncEvent syncEvent2 = SyncEvent.FAMILY_UPDATED;
                    cloudMdeRepository.clearCache(syncEvent2);
                    cloudMdeRepository.listeners.publish(syncEvent2);
                    break;
                }
                break;
            }
            case 6: {
                DeviceNameRepository deviceNameRepository = (DeviceNameRepository) this.owner;
                // Reads the name fresh from the provider on each change and passes it to the
                // static updater.
                DeviceNameRepository.updateDeviceName(deviceNameRepository, deviceNameRepository.readDeviceNameFromProvider());
                break;
            }
            default:
                // Kind 5 and unknown kinds land here; the base class then calls onChange(boolean),
                // which handles kind 5.
                super.onChange(z, uri);
                break;
        }
    }

    public SettingsChangeObserver(r0_2 adapter) {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        super(new Handler());
        this.kind = 5;
        this.owner = adapter;
    }

    @Override
    public final void onChange(boolean z) {
        switch (this.kind) {
            case 5: {
                x.a_2 adapter = (r0_2) this.owner;
                // Requery happens only when adapter.K is true and the cursor exists and is still
                // open; its boolean result is stored in adapter.J.
                if (adapter.K) {
                    Cursor cursor = adapter.L;
                    if (cursor != null && !cursor.isClosed()) {
                        adapter.J = adapter.L.requery();
                    }
                }
                break;
            }
            default:
                // Kinds other than 5 do nothing in this single-argument form.
                super.onChange(z);
                break;
        }
    }
}
