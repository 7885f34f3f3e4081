/*
 * Holds either a Bluetooth or a TCP server socket, with kind and log tag fixed by the constructor
 * used. close picks the socket by kind and only logs a failure under that tag, so callers of close
 * never see an exception.
 */
package app.socket;

import android.bluetooth.BluetoothServerSocket;

import app.util.AppLog;

import java.net.ServerSocket;

/** A listening socket of an auth server channel: kind 1 Bluetooth (L2CAP), kind 2 TCP. */
public class ServerSocketWrapper {
    /**
     * With kind 1 only bluetoothServer is set; with kind 2 only tcpServer is set.
     */
    public final int kind;
    public final Object bluetoothServer;
    public final Object tcpServer;
    public final Object tag;

    public ServerSocketWrapper(BluetoothServerSocket socket) {
        this.kind = 1;
        this.bluetoothServer = socket;
        this.tcpServer = null;
        this.tag = "L2capServerSocket";
    }

    public ServerSocketWrapper(ServerSocket socket) {
        this.kind = 2;
        this.bluetoothServer = null;
        this.tcpServer = socket;
        this.tag = "TcpServerSocket";
    }

    /** Closes the socket; a blocked accept then fails. */
    public final void close() {
        try {
            // Any kind other than 1 is treated as TCP; the constructors only ever set 1 or 2.
            if (this.kind == 1) {
                ((BluetoothServerSocket) this.bluetoothServer).close();
            } else {
                ((ServerSocket) this.tcpServer).close();
            }
        } catch (Exception e) {
            AppLog.errorWithCause((String) this.tag, "close", e);
        }
    }
}
