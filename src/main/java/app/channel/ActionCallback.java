package app.channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Objects;

/**
 * One requester as a channel server sees it: the server answers through it. kind 1: an accepted
 * Bluetooth socket, 2: an accepted TCP socket, 3: a Wi-Fi Aware peer (peerId); any other kind: a
 * peer known by its address label (0 a GATT client with its device, 4 an extended-advertising
 * sender). run() is close(), so a server can close all its clients as actions.
 */
public class ActionCallback implements app.functional.ActionCallback {
    public final int kind;
    public final BluetoothSocket bluetoothSocket;
    public final Socket tcpSocket;
    public final String peerId;
    public String label;
    public BluetoothDevice device;
    /** elapsedRealtime of the last use; the server closes clients idle for too long. */
    public long lastUsed;
    /** The server (a ServerChannel, or its type as an Integer) the request came in on; it answers through it. */
    public Object target;

    public ActionCallback(BluetoothSocket socket) {
        this(1, socket, null, null);
    }

    public ActionCallback(Socket socket) {
        this(2, null, socket, null);
    }

    public ActionCallback(String id, int kind) {
        this(kind, null, null, kind == 3 ? id : null);
        if (kind != 3) {
            this.label = id;
        }
    }

    /** A GATT client (kind 0), known by its device's address. */
    public ActionCallback(BluetoothDevice device) {
        this(device.getAddress(), 0);
        this.device = device;
    }

    private ActionCallback(int kind, BluetoothSocket bluetoothSocket, Socket tcpSocket, String peerId) {
        this.kind = kind;
        this.bluetoothSocket = bluetoothSocket;
        this.tcpSocket = tcpSocket;
        this.peerId = peerId;
    }

    /** One read from the socket: the bytes read, or null when the peer closed it. */
    public byte[] read() throws IOException {
        InputStream input = kind == 1 ? bluetoothSocket.getInputStream() : tcpSocket.getInputStream();
        byte[] buffer = new byte[4096];
        int count = input.read(buffer);
        return count < 0 ? null : Arrays.copyOf(buffer, count);
    }

    /** Closes the socket; a client without one has nothing to close. */
    public void close() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            if (tcpSocket != null) {
                tcpSocket.close();
            }
        } catch (IOException e) {
            AppLog.errorWithCause("ActionCallback", "close", e);
        }
    }

    /**
     * A socket client is itself; the other kinds make a new object per request, so one requester is
     * its kind and id, and a later round trip finds its pending context.
     */
    @Override
    public boolean equals(Object o) {
        if (kind == 1 || kind == 2 || !(o instanceof ActionCallback)) {
            return this == o;
        }
        ActionCallback other = (ActionCallback) o;
        return other.kind == kind && Objects.equals(other.peerId, peerId) && Objects.equals(other.label, label);
    }

    @Override
    public int hashCode() {
        return kind == 1 || kind == 2 ? System.identityHashCode(this) : Objects.hash(kind, peerId, label);
    }

    @Override
    public void run() {
        close();
    }
}
