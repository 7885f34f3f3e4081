/*
 * Receiving side of the extended-advertising channel. start subscribes to the source's event
 * stream through a MappedSource built with FunctionAdapter kind 1, whose test accepts only Command
 * objects of type 71. Matching events go to CallbackDispatcher kind 18, and the subscription lives
 * in a CompositeDisposable. sendResponse splits each LTV response into 132-byte chunks and maps
 * each chunk through ResultMapper with the requester's label. Each send is added to that same
 * CompositeDisposable, so stop clears in-flight sends together with the listener. The active flag
 * is guarded by lock.
 */
package app.ble;

import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.auth2.LtvResponseMessage;
import app.bytes.ByteArrayUtils;
import app.channel.ActionCallback;
import app.channel.ChannelServer;
import channel.ServerConfig;
import app.connection.CallbackDispatcher;
import api.base.BaseContract;
import app.protocol.ResponseData;
import disposables.CompositeDisposable;
import app.nsd.ResultMapper;
import observers.Cancellable;
import observers.ConsumerObserver;
import provider.EventSourceProvider;
import app.social.ContinuityCallback;
import sources.EventSource;
import source.MappedSource;
import app.reactive.Observable;
import app.task.Task;
import app.util.AppLog;

public final class BleExtAdvChannelServer implements ChannelServer {
    public final BaseContract source;
    public final ConcurrentHashMap pendingResponses = new ConcurrentHashMap<>(4);
    public final Object lock = new Object();
    public boolean active;
    public CompositeDisposable subscription;
    public ServerConfig request;

    public BleExtAdvChannelServer(final BaseContract source) {
        this.source = source;
    }

    public final boolean start(final ServerConfig config) {
        // Once active, start returns true without resubscribing or replacing the stored config.
        if (this.isActive()) {
            return true;
        }
        synchronized (this.lock) {
            this.active = true;
        }
        // Any earlier subscription is disposed before the new one is created.
        final CompositeDisposable previous = this.subscription;
        if (previous != null) {
            previous.dispose();
        }
        final CompositeDisposable subscription = this.subscription = new CompositeDisposable(0);
        final EventSource events = ((EventSourceProvider)this.source).eventSource();
        final Observable filtered = new MappedSource(events, new FunctionAdapter(1), 3);
        final Cancellable observer = new Cancellable(new CallbackDispatcher(18, this), new ContinuityCallback(26));
        filtered.subscribe(observer);
        subscription.add(observer);
        // The config is stored only after the subscription is in place.
        this.request = config;
        return true;
    }

    public final int getChannelType() {
        return 0;
    }

    @Override
    public final boolean sendResponse(final ActionCallback requestCallback, final ResponseData responseData) {
        if (!(responseData instanceof LtvResponseMessage)) {
            AppLog.error("BleExtAdvChannelServer", "sendResponse", "supports only LTVResponseMessage");
            return false;
        }
        final LtvResponseMessage ltvResponseMessage = (LtvResponseMessage)responseData;
        final String address = requestCallback.label;
        // A missing label or a zero sequence number rejects the response before any chunking.
        if (address == null || ltvResponseMessage.sequenceNumber == 0) {
            return false;
        }
        final CompositeDisposable subscription = this.subscription;
        // A null subscription means start has not run or stop has cleared it; the response is
        // refused.
        if (subscription == null) {
            return false;
        }
        // Chunks are a fixed 132 bytes here, not derived from an mtu as on the client side.
        final Task sent = Task.zipAll((Iterable) ByteArrayUtils.split(ltvResponseMessage.payload, 132).stream()
                .map(new ResultMapper(this, ltvResponseMessage, address)).collect(Collectors.toList()),
                new ContinuityCallback(22));
        final ConsumerObserver observer = new ConsumerObserver(1, new ContinuityCallback(28), new ContinuityCallback(26));
        sent.subscribe(observer);
        subscription.add(observer);
        // true means the send was started, not that every chunk was delivered.
        return true;
    }

    @Override
    public final void stop() {
        if (!this.isActive()) {
            return;
        }
        final CompositeDisposable subscription = this.subscription;
        if (subscription != null) {
            // Clearing disposes the listener and any unfinished response sends. The field is then
            // nulled, so sendResponse refuses until start runs again.
            subscription.clear();
            this.subscription = null;
        }
        synchronized (this.lock) {
            this.active = false;
        }
    }

    public final boolean isActive() {
        synchronized (this.lock) {
            return this.active;
        }
    }
}
