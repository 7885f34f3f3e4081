/*
 * Carries out one teardown or notification action on whatever object it is handed, with the action
 * fixed by the integer kind given at construction. Most kinds cast the value to one type and call
 * a single close, cancel, release, dispose or callback method on it. Kinds 10 and 13 do more:
 * closing a hub client once, and giving external devices a 16-byte key derived from their address.
 */
package app.connection;

import android.hardware.location.ContextHubClient;

import app.channel.ActionCallback;
import app.command.CommandCallback;
import app.counters.ResettableCounter;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.DeviceDetail;
import app.command.ResourceHandle;
import app.command.ResourceReleaser;
import app.social.ContextHubSession;
import app.util.AppLog;
import app.wifi.aware.AttachRequest;
import bluetooth.CommandListener;
import disposables.Disposable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Consumers selected by kind.
 */
public final class ActionDispatcher implements Consumer {
    /**
     * Chooses the branch in accept; it is final, so one instance always performs the same action.
     */
    public final int kind;

    public ActionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        // A value of the wrong type for the kind throws ClassCastException; kinds 3, 4 and any
        // unlisted number fall to the default and do nothing.
        switch (kind) {
            case 0: {
                ((ConnectionRequest)value).cancel();
                return;
            }
            case 1: {
                ((ConnectionSession)value).close();
                return;
            }
            case 2: {
                ((Disposable)value).dispose();
                return;
            }
            case 5: {
                ((ResettableCounter)value).value = 0;
                return;
            }
            case 6: {
                // Only logs the value, with no side effect on it.
                AppLog.info("ActionCommandCommunicatorImpl", "debugAction", "duplicated " + value);
                return;
            }
            case 7: {
                ((ResourceHandle)value).release();
                return;
            }
            case 8: {
                ((ResourceReleaser)value).release();
                return;
            }
            case 9: {
                ((CommandListener)value).close();
                return;
            }
            // Does nothing when the session's client is already null.
            case 10: {
                ContextHubSession session = (ContextHubSession)value;
                ContextHubClient contextHubClient = session.client;
                if (contextHubClient != null) {
                    session.notifyClose("close", contextHubClient, session.tag);
                    ContextHubClient harbor = session.client;
                    // The field is cleared before close, so a second call for the same session
                    // skips the notify and close.
                    session.client = null;
                    harbor.close();
                }
                return;
            }
            case 11: {
                ((ActionCallback)value).run();
                return;
            }
            case 12: {
                ((CommandCallback)value).run();
                return;
            }
            // Only devices flagged external get a key; others pass through unchanged.
            case 13: {
                DeviceDetail device = (DeviceDetail)value;
                if (device.external) {
                    String macAddress = device.macAddress;
                    byte[] irk;
                    // Extended IRK: first 16 bytes of SHA-256 over the normalized address
                    try {
                        // For example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff" before hashing,
                        // so separators and letter case do not change the key.
                        byte[] bytes = macAddress.replace(":", "").toLowerCase().trim().getBytes(StandardCharsets.UTF_8);
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        digest.update(bytes);
                        // A SHA-256 digest is 32 bytes; copyOf keeps the first 16.
                        irk = Arrays.copyOf(digest.digest(), 16);
                    } catch (Exception e) {
                        AppLog.error("IrkRepository", "deriveExtendedIrk", e);
                        // Any failure, including a null address, is logged and leaves the device
                        // with a 16-byte array of the same length.
                        irk = new byte[16];
                    }
                    device.external = true;
                    device.addressBytes = irk;
                }
                return;
            }
            case 14: {
                ((AttachRequest)value).callbacks.onFailure();
                return;
            }
            case 15: {
                ((AttachRequest)value).callbacks.onDetached();
                return;
            }
            default: {
                return;
            }
        }
    }
}
