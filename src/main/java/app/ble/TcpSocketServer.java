/*
 * A TCP server for SocketChannelServer; binding to port 0 lets the system pick a free port, which
 * setServerSocket reads back through getLocalPort.
 */
package app.ble;

import app.component.ComponentHolder;
import app.socket.ServerSocketWrapper;

import java.io.IOException;
import java.net.ServerSocket;

public final class TcpSocketServer extends SocketChannelServer {

    @Override
    public final ServerSocketWrapper createServerSocket() throws IOException {
        ServerSocket serverSocket = new ServerSocket(0);
        return new ServerSocketWrapper(serverSocket);
    }

    public TcpSocketServer(String laneId, ComponentHolder companionContainer) {
        super(laneId, companionContainer);
    }
}
