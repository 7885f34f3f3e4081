/*
 * Holds the callbacks that TcpClient.openChannel chains together, chosen by kind. With kind 0,
 * apply binds the process to a Wi-Fi network when the interface name starts with "wlan", then
 * opens the socket and records progress in the client's state. With kind 1, accept marks the
 * client connected and tells its listener. Any other kind logs the error passed to accept.
 */
package app.ble;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.config.AppConfig;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.InterfaceType;
import app.task.Task;
import app.util.AppLog;
import app.util.SimpleNameException;
import app.wifi.aware.WifiStateManagerImpl;

import java.net.Socket;

public final class SocketConnectStep implements Function2, ObjectConsumer {
    public final TcpClient owner;

    public final int kind;

    public SocketConnectStep(TcpClient owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        TcpClient client = this.owner;
        String ifaceName = client.config.iface.name;
        InterfaceType none = InterfaceType.NONE;
        // Only a "wlan" interface looks for a Wi-Fi network; any other interface leaves
        // wifiNetwork null.
        boolean isWlan = ifaceName.startsWith("wlan");
        boolean connected = false;
        Network wifiNetwork = null;
        if (isWlan) {
            ConnectivityManager connectivityManager = ((WifiStateManagerImpl) client.platform).connectivityManager;
            // The first network that reports Wi-Fi transport wins.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                // transport 1 is Wi-Fi
                if (caps != null && caps.hasTransport(1)) {
                    AppLog.info("WifiStateManagerImpl", "getWifiNetwork", "found: " + network.hashCode());
                    wifiNetwork = network;
                    break;
                }
            }
        }

        // A null network clears any process binding on Android, so non-Wi-Fi connections use the
        // default route.
        client.connectivity.bindProcessToNetwork(wifiNetwork);

        Socket sock = new Socket();
        // The socket is published under lock before connecting, so code that reads client.socket
        // under the same lock sees it.
        synchronized (client.lock) {
            client.socket = sock;
        }
        String msg = "sock@" + sock.hashCode();
        AppLog.info(client.tag, "connectSocket", msg);
        try {
            // state is 1 while connecting, 2 after success and 12 after failure.
            client.state = 1;
            synchronized (client.lock) {
                // The lock is held for the whole connect, so other users of client.lock wait up to
                // TCP_CONNECT_TIMEOUT.
                sock.connect(client.address, (int) AppConfig.TCP_CONNECT_TIMEOUT.getValue());
            }
            client.state = 2;
            connected = true;
        } catch (Exception e) {
            client.state = 12;
            AppLog.errorWithCause(client.tag, "connectSocket", e);
        }
        // A failure becomes an error task, so the chained failure handler runs instead of the
        // success step.
        return connected ? Task.just(Boolean.TRUE) : Task.error(new SimpleNameException("tcp socket fail"));
    }

    @Override
    public void accept(Object o) {
        switch (this.kind) {
            case 1 -> {
                // The state is set before the listener is called, so the listener reads 4 from
                // getState.
                owner.state = 4;
                owner.listener.onState(4);
            }
            default -> {
                Throwable err = (Throwable) o;
                String tag = owner.tag;
                AppLog.errorWithCause(tag, "openChannel", err);
            }
        }
    }
}
