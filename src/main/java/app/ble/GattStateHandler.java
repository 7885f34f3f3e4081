/*
 * Maps client state codes from a BleGattClient onto its shared flags. Code 2 marks the client
 * connected and requests a 512-byte MTU, 4 marks it ready and sets gattCallbacks to TRUE, and 6
 * clears both flags, sets gattCallbacks to FALSE and drops buffered chunks. Every code, handled or
 * not, is stored in owner.state and passed to owner.buffer.onState. accept always closes the
 * channel. apply closes it and returns true except for kind 2, which returns the gattCallbacks
 * holder without closing anything.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.concurrent.atomic.AtomicBoolean;

import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.ble2.GattClient;
import app.device4.PrivacyMask;
import app.state.BooleanStateHolder;
import app.text.StringUtils;
import app.util.AppLog;

public final class GattStateHandler implements Function2, ObjectConsumer {
    public final int kind;
    public final BleGattClient owner;

    public GattStateHandler(final BleGattClient bleGattClient, final int k) {
        this.kind = k;
        this.owner = bleGattClient;
    }

    public void onUpdateClientState(final int n) {
        final BooleanStateHolder gattCallbacks = this.owner.gattCallbacks;
        final AtomicBoolean ready = this.owner.ready;
        final AtomicBoolean connected = this.owner.connected;
        final GattClient gattState = this.owner.client;
        AppLog.info(this.owner.tag, "onUpdateClientState", StringUtils.wrapInt(n, "state: ", ", ")
                .append(PrivacyMask.maskDeviceId(this.owner.config.address)).toString());
        if (n == 2) {
            connected.set(true);
            final String gattTag = gattState.tag;
            final BluetoothGatt gatt = gattState.gatt;
            if (gatt == null) {
                AppLog.error(gattTag, "open", "Client is not connected.");
            } else {
                // mtuRequested is set before the call, so it stays true even if requestMtu throws.
                gattState.mtuRequested = true;
                try {
                    // 512 is only the requested MTU; the value the remote side accepts can be
                    // smaller.
                    gatt.requestMtu(512);
                } catch (Exception ex) {
                    AppLog.errorWithCause(gattTag, "open", ex);
                }
            }
        }
        else if (n == 4) {
            ready.set(true);
            gattCallbacks.set(Boolean.TRUE);
        }
        else if (n == 6) {
            connected.set(false);
            ready.set(false);
            gattCallbacks.set(Boolean.FALSE);
            this.owner.clearChunks("disconnected");
        }
        // Runs after the branches for every code, so listeners see the flags already updated.
        this.owner.state = n;
        this.owner.buffer.onState(n);
    }

    @Override
    public void accept(final Object input) {
        this.owner.closeChannel();
    }

    @Override
    public Object apply(final Object o) {
        // Kind 2 hands back the gattCallbacks holder without closing; every other kind closes the
        // channel and returns true.
        if (2 != this.kind) {
            this.owner.closeChannel();
            return true;
        }
        return this.owner.gattCallbacks;
    }
}
