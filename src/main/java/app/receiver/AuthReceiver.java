package app.receiver;

import androidx.appcompat.widget.w0_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import app.ble.AwareChannelServer;
import app.ble.BleExtAdvChannelServer;
import app.auth.AuthServerRegistry;
import app.channel.ActionCallback;
import app.channel.ServerCallback;
import app.channel.ServerChannel;
import app.connection.TaskDispatcher2;
import app.error.ErrorCode;
import app.functional.ObjectConsumer;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.protocol.ResponseData;
import app.transport.ConnectionHandle;
import app.util.AppLog;
import app.util.ErrorWithCode;
import observers.ConsumerObserver;

/**
 * The auth servers this device answers connection requests on, one per transport type (1 is the
 * socket the identity response advertises, 2 the one NSD advertises), and the router of the
 * requests they receive: every server gets connectionHandler as its request listener, each
 * request is answered by the server-side protocol, and an authenticated connection goes to
 * serverListener.
 */
public final class AuthReceiver implements AuthServerRegistry, ConnectionHandle, w0_2.Handler {
    /** The servers made so far, by type (see SwitchFunction kind 9). */
    public final Map<Integer, ServerChannel> servers = new ConcurrentHashMap<>();
    /** Type to server: SwitchFunction kind 9 over the auth factory. */
    public final Function serverFactory;
    /** (protocol type, peer label) to the ProtocolHandler: AuthRequestMapper kind 0. */
    public final BiFunction authMapper;
    /** StatusInfo of the requested link to Boolean: false when this side cannot take it now. */
    public final Function targetBusyCheck;
    /** Sender device id to Boolean: false when the sender may not connect (set by DiscoveryResponseUseCase). */
    public Function senderCheck;
    /** Security contexts of requesters whose authentication needs more round trips. */
    public final ConcurrentHashMap<ActionCallback, SecurityContext> pendingRequests = new ConcurrentHashMap<>();
    /** Handed to every server as its request listener. */
    public final w0_2 connectionHandler = new w0_2(0, this);
    /** Gets each authenticated connection (AuthState). */
    public Consumer serverListener;
    /** Tells the identity responder when it must restart responding. */
    public ObjectConsumer authCallback;

    public AuthReceiver(Function serverFactory, BiFunction authMapper, Function targetBusyCheck) {
        this.serverFactory = serverFactory;
        this.authMapper = authMapper;
        this.targetBusyCheck = targetBusyCheck;
    }

    /** The server of the type, made on first use. */
    public ServerChannel getServer(int type) {
        return servers.computeIfAbsent(type, t -> adapt(serverFactory.apply(t)));
    }

    /** The server a requester came in on (its ActionCallback target). */
    public ServerChannel handlerFor(Object target) {
        if (target instanceof Integer) {
            return getServer((Integer) target);
        }
        if (target instanceof ServerChannel) {
            return (ServerChannel) target;
        }
        for (ServerChannel server : servers.values()) {
            if (server instanceof ServerAdapter && ((ServerAdapter) server).server == target) {
                return server;
            }
        }
        throw new IllegalArgumentException("unknown auth server " + target);
    }

    /** Stops every server made so far (the auth factory's close). */
    @Override
    public void close() {
        for (ServerChannel server : servers.values()) {
            if (server.isStarted()) {
                server.stop();
            }
        }
    }

    private static ServerChannel adapt(Object server) {
        return server instanceof ServerChannel ? (ServerChannel) server : new ServerAdapter(server);
    }

    /** The Aware (type 3) and extended-advertising (type 4) servers, which have no port, as ServerChannels. */
    static final class ServerAdapter implements ServerChannel {
        final Object server;

        ServerAdapter(Object server) {
            this.server = server;
        }

        @Override
        public boolean start(ServerCallback listener) {
            return server instanceof AwareChannelServer ? ((AwareChannelServer) server).start((w0_2) listener)
                    : ((BleExtAdvChannelServer) server).start((w0_2) listener);
        }

        @Override
        public boolean isStarted() {
            // AwareChannelServer's closed flag is set while it serves.
            return server instanceof AwareChannelServer ? ((AwareChannelServer) server).isClosed()
                    : ((BleExtAdvChannelServer) server).isActive();
        }

        @Override
        public int getPort() {
            return server instanceof AwareChannelServer ? ((AwareChannelServer) server).getPriority()
                    : ((BleExtAdvChannelServer) server).getChannelType();
        }

        @Override
        public void stop() {
            ((app.channel.ChannelServer) server).stop();
        }

        @Override
        public boolean notifyResponse(ActionCallback channel, ResponseData data) {
            return ((app.channel.ChannelServer) server).sendResponse(channel, data);
        }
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

    /** A request from a requester: answered, and a finished authentication is passed on. */
    @Override
    public void f(Object peer, Object request) {
        ActionCallback client = (ActionCallback) peer;
        RequestData data = (RequestData) request;
        SecurityContext context = pendingRequests.remove(client);
        if (context == null) {
            context = new SecurityContext();
        }
        ProtocolHandler handler = ((ProtocolHandler) authMapper.apply(data.getRequestType(), String.valueOf(client.peerId)));
        TaskDispatcher2 router = new TaskDispatcher2(connectionHandler, client, context, 0);
        ObjectConsumer onResult = result -> {
            if (router.test(result) && serverListener != null) {
                serverListener.accept(((ObjectPair) result).first);
            }
        };
        ObjectConsumer onError = error -> {
            Throwable t = (Throwable) error;
            ErrorCode code = t instanceof ErrorWithCode ? ErrorCode.fromCode(((ErrorWithCode) t).code) : ErrorCode.UNKNOWN_ERROR;
            h(client, data, code, t.getMessage());
        };
        handler.sendRequest(context, data).subscribe(new ConsumerObserver(1, onResult, onError));
    }

    /** Answers a request that failed with the error response of the server-side protocol. */
    @Override
    public void h(Object callback, Object listener, ErrorCode code, String message) {
        ActionCallback client = (ActionCallback) callback;
        AppLog.error("AuthReceiver", "sendErrorResponse", code + " (" + message + ")");
        pendingRequests.remove(client);
        ResponseData response = ((ProtocolHandler) authMapper.apply(((RequestData) listener).getRequestType(), String.valueOf(client.peerId)))
                .buildErrorResponse((RequestData) listener, code);
        handlerFor(client.target).notifyResponse(client, response);
    }
}
