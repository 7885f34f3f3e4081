/*
 * Server side that listens on an insecure L2CAP channel. It takes the Bluetooth adapter from the
 * component holder's store. createServerSocket wraps the platform server socket in
 * L2capServerSocket and returns null when no adapter is available.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;

import app.component.ComponentHolder;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import socket.L2capServerSocket;
import app.util.AppLog;

public final class BleCocListener extends SocketChannelServer {
    public final NsdServerRepository bluetoothHost;

    public BleCocListener(final ComponentHolder componentHolder) {
        super("coc", componentHolder);
        // The constructor casts componentHolder to ServiceContainer, so any other holder type
        // throws ClassCastException here.
        this.bluetoothHost = ((ServiceContainer)componentHolder).getStoreB();
    }

    @Override
    public final L2capServerSocket createServerSocket() throws IOException {
        final BluetoothAdapter bluetoothAdapter = this.bluetoothHost.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            AppLog.error(this.tag, "listenChannel", "fail to get bluetoothAdapter");
            return null;
        }
        // listenUsingInsecureL2capChannel can throw IOException, which this method passes on to
        // its caller.
        return new L2capServerSocket(bluetoothAdapter.listenUsingInsecureL2capChannel());
    }
}
