/*
 * Base for stream-socket servers over Bluetooth or TCP, where a subclass supplies the listening
 * socket through createServerSocket. start stores that socket, records its port and submits a
 * TaskRunner to executor 3. The static acceptLoop takes connections one at a time, prunes expired
 * clients, registers the new one and dispatches a DispatchTask for it. stop closes the clients and
 * the listening socket. serverSocket, port and running are read and written under lock.
 */
package app.ble;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import app.channel.ActionCallback;
import app.channel.ServerCallback;
import app.channel.ServerChannel;
import app.protocol.ResponseData;
import app.component.ComponentHolder;
import app.connection.ActionDispatcher;
import app.connection.DispatchTask;
import app.connection.TaskRunner;
import app.device3.ThreadPools;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.device4.PrivacyMask;
import app.socket.ServerSocketWrapper;
import app.util.AppLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public abstract class SocketChannelServer implements ServerChannel {
    public final String tag;
    public final ThreadPools threadPools;
    public final NsdServerRepository nsdRepository;
    public ServerSocketWrapper serverSocket;
    /**
     * Used as a set: each ActionCallback is stored as both key and value.
     */
    public final ConcurrentHashMap clients;
    public boolean running;
    public final Object lock;
    public ServerCallback callback;
    /**
     * 0 whenever no socket is set or its port could not be read.
     */
    public int port;

    /**
     * May return null or throw; start treats both as failure.
     */
    public abstract ServerSocketWrapper createServerSocket() throws IOException;

    public SocketChannelServer(String laneId, ComponentHolder companionContainer) {
        this.clients = new ConcurrentHashMap(8);
        this.lock = new Object();
        ServiceContainer container = (ServiceContainer) companionContainer;
        this.threadPools = container.getPageStore();
        this.nsdRepository = container.getStoreA();
        this.tag = "SockChannelServer-".concat(laneId);
    }

    @Override
    public final int getPort() {
        synchronized(this.lock) {
            return this.port;
        }
    }

    @Override
    public final boolean start(ServerCallback listener) {
        String ownTag = this.tag;
        // Already running returns true and changes nothing.
        if (!this.isStarted()) {
            ServerSocketWrapper created;
            try {
                created = this.createServerSocket();
                if (created == null) {
                    // A null is turned into an exception so the single catch handles both failure
                    // kinds.
                    throw new IllegalStateException("fail to get serverSocket");
                }
            } catch (Exception e) {
                AppLog.errorWithCause(ownTag, "startServer", e);
                return false;
            }
            synchronized (this.lock) {
                this.running = true;
            }
            this.callback = listener;
            this.setServerSocket(created);
            String message = "port=" + this.getPort();
            AppLog history = AppLog.history;
            history.debug(ownTag, ownTag, message);
            ThreadPools pools = this.threadPools;
            TaskRunner runner = new TaskRunner(10, this);
            // The runner is submitted only when the pools are enabled; otherwise start still
            // reports success.
            if (pools.enabled) {
                ((Executor) pools.getExecutor(3).executor).execute(runner);
            }
        }
        return true;
    }

    /**
     * With null, closes the current socket and resets port to 0. Otherwise it closes any previous
     * socket, stores the new one and reads its port: the PSM for a Bluetooth socket (kind 1) or
     * the local port for TCP (kind 2).
     */
    public final void setServerSocket(ServerSocketWrapper sock) {
        synchronized (this.lock) {
            int newPort = 0;
            if (sock == null) {
                ServerSocketWrapper previous = this.serverSocket;
                this.serverSocket = null;
                this.port = 0;
                if (previous != null) {
                    String message = "close server@" + previous.hashCode();
                    AppLog.debug(this.tag, "setServerSocket", message);
                    previous.close();
                }
            } else {
                ServerSocketWrapper previous = this.serverSocket;
                if (previous != null) {
                    previous.close();
                }
                this.serverSocket = sock;
                try {
                    int kind = sock.kind;
                    BluetoothServerSocket bluetoothServer;
                    if (kind == 1 && (bluetoothServer = (BluetoothServerSocket) sock.bluetoothServer) != null) {
                        newPort = bluetoothServer.getPsm();
                    } else if (kind == 2) {
                        ServerSocket tcpServer = (ServerSocket) sock.tcpServer;
                        if (tcpServer != null) {
                            newPort = tcpServer.getLocalPort();
                        }
                    }
                } catch (Exception e) {
                    // When reading the port throws, port stays 0 but the socket is kept.
                    AppLog.errorWithCause((String) sock.tag, "getPort", e);
                }
                this.port = newPort;
                String message = "server@" + this.serverSocket.hashCode() + " " + PrivacyMask.maskInt(this.port);
                AppLog.info(this.tag, "setServerSocket", message);
            }
        }
    }

    /**
     * Runs until accept fails or no socket is set. Closing the listening socket in stop makes the
     * blocking accept throw, which ends the loop.
     */
    public static void acceptLoop(SocketChannelServer server) {
        while (true) {
            ServerSocketWrapper current;
            synchronized (server.lock) {
                // The socket is read under lock, but accept runs outside it, so getPort and
                // setServerSocket are not blocked while waiting for a connection.
                current = server.serverSocket;
            }
            ActionCallback client = null;
            if (current == null) {
                AppLog.error(server.tag, "acceptChannel", "ServerSocket is not set");
            } else {
                AppLog.info(server.tag, "acceptChannel", "calling accept server@" + current.hashCode());
                try {
                    int kind = current.kind;
                    BluetoothServerSocket bluetoothServer;
                    if (kind == 1 && (bluetoothServer = (BluetoothServerSocket) current.bluetoothServer) != null) {
                        BluetoothSocket bluetoothSocket = bluetoothServer.accept();
                        client = new ActionCallback(bluetoothSocket);
                    } else if (kind == 2) {
                        ServerSocket tcpServer = (ServerSocket) current.tcpServer;
                        if (tcpServer != null) {
                            Socket socket = tcpServer.accept();
                            client = new ActionCallback(socket);
                        }
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause((String) current.tag, "accept", e);
                }
            }

            // The only exit from the loop.
            if (client == null) {
                return;
            }
            // Responses find their way back to this server through the client.
            client.target = server;
            // drop expired clients before registering the new one
            long now = SystemClock.elapsedRealtime();
            // Expired clients are closed and removed before the new client is added, using the
            // same reference time for each entry.
            server.clients.entrySet().removeIf(new ChannelFilter(0, now, server));
            client.lastUsed = SystemClock.elapsedRealtime();
            server.clients.put(client, client);
            ThreadPools pools = server.threadPools;
            DispatchTask task = new DispatchTask(9, server, client);
            if (pools.enabled) {
                ((Executor) pools.getExecutor(3).executor).execute(task);
            }
        }
    }

    @Override
    public final boolean notifyResponse(ActionCallback channel, ResponseData data) {
        String ownTag = this.tag;
        byte[] bytes = data.getBytes();
        try {
            AppLog.info(ownTag, "sendResponse", "length: " + bytes.length);
            int kind = channel.kind;
            if (kind == 1) {
                BluetoothSocket bluetoothSocket = channel.bluetoothSocket;
                if (bluetoothSocket != null) {
                    OutputStream output = bluetoothSocket.getOutputStream();
                    output.write(bytes);
                    return true;
                }
            }
            if (kind == 2) {
                Socket socket = channel.tcpSocket;
                if (socket != null) {
                    OutputStream output = socket.getOutputStream();
                    output.write(bytes);
                }
            }

            return true;
        } catch (Exception e) {
            AppLog.errorWithCause(ownTag, "sendResponse", e);
            return false;
        }
    }

    @Override
    public final void stop() {
        ConcurrentHashMap connected = this.clients;
        if (!this.isStarted()) {
            return;
        }
        synchronized (this.lock) {
            this.running = false;
        }

        // ActionDispatcher(11) is applied to every registered client before the map is emptied.
        connected.keySet().forEach(new ActionDispatcher(11));
        connected.clear();
        // Closes the listening socket and resets the port, which ends a running acceptLoop.
        this.setServerSocket(null);
        AppLog.markCompleted(this.tag);
    }

    @Override
    public final boolean isStarted() {
        synchronized (this.lock) {
            return this.running;
        }
    }
}
