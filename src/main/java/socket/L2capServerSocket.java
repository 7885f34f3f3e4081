package socket;

import android.bluetooth.BluetoothServerSocket;

import app.socket.ServerSocketWrapper;

/** The insecure L2CAP (connection-oriented channel) server socket of the BLE auth server. */
public final class L2capServerSocket extends ServerSocketWrapper {
    public L2capServerSocket(BluetoothServerSocket socket) {
        super(socket);
    }
}
