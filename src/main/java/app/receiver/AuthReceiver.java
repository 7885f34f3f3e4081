package app.receiver;

import java.util.Map;

import app.auth.AuthServerRegistry;
import app.channel.ServerChannel;
import app.functional.ObjectConsumer;
import app.util.AppLog;

/**
 * The auth servers this device answers connection requests on, one per transport type (for
 * example 1 is the socket the identity response advertises, 2 the one NSD advertises). Every
 * server is started with the same request handler; authenticated connections go to
 * serverListener.
 */
public final class AuthReceiver implements AuthServerRegistry {
    public final Map<Integer, ServerChannel> servers;
    /** Handed to every server as its request listener. */
    public final Object connectionHandler;
    /** Gets each authenticated connection (AuthState). */
    public ObjectConsumer serverListener;
    /** Tells the identity responder when it must restart responding. */
    public ObjectConsumer authCallback;

    public AuthReceiver(Map<Integer, ServerChannel> servers, Object connectionHandler) {
        this.servers = servers;
        this.connectionHandler = connectionHandler;
    }

    public ServerChannel getServer(int type) {
        ServerChannel server = servers.get(type);
        if (server == null) {
            throw new IllegalArgumentException("no auth server of type " + type);
        }
        return server;
    }

    /** Stops the servers of the given types. */
    public void stopListening(int[] types) {
        for (int type : types) {
            ServerChannel server = servers.get(type);
            if (server != null && server.isStarted()) {
                AppLog.info("AuthReceiver", "stopServers", "type=" + type);
                server.stop();
            }
        }
    }
}
