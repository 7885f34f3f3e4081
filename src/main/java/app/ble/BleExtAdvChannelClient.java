/*
 * Request/response channel carried over BLE extended advertising. openChannel subscribes to the
 * source's event stream through CallbackDispatcher kind 16, then marks the channel ready (state 4)
 * at once. sendRequest needs that ready state and an LtvRequestMessage. It splits the payload into
 * advertisement-sized chunks and sends each through a ChunkSender. The result completes when every
 * chunk send has finished and a value derived from pendingData has arrived, all under the request
 * timeout.
 */
package app.ble;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.auth2.LtvRequestMessage;
import app.bytes.ByteArrayUtils;
import channel.ChannelClient;
import channel.StateListener;
import app.channel.TcpEndpoint;
import app.config.AppConfig;
import app.connection.CallbackDispatcher;
import api.base.BaseContract;
import app.protocol.RequestData;
import disposables.Disposable;
import observers.Cancellable;
import app.device4.PrivacyMask;
import provider.EventSourceProvider;
import schedulers.Threads;
import channel.StateListener;
import app.social.ContextFunction;
import app.social.ContinuityCallback;
import sources.ErrorDetail;
import sources.EventSource;
import source.MappedSource;
import app.state.BooleanStateHolder;
import app.reactive.Observable;
import app.task.Task;
import app.text.StringUtils;

public final class BleExtAdvChannelClient implements ChannelClient {
    public final String tag;
    public final BaseContract source;
    public final ConcurrentHashMap pendingMessages;
    /** Response fragments being assembled, by command id. */
    public final ConcurrentHashMap connections = new ConcurrentHashMap(4);
    /**
     * State holder watched by sendRequest; the value it emits, mapped per request, completes that
     * request.
     */
    public final BooleanStateHolder pendingData;
    public final ArrayList disposables;
    public final TcpEndpoint config;
    public StateListener listener;
    public int state;
    /**
     * Current event subscription; openChannel disposes it before subscribing again, so repeated
     * opens do not stack observers.
     */
    public Disposable disposable;

    public BleExtAdvChannelClient(final TcpEndpoint config, final BaseContract source) {
        this.pendingMessages = new ConcurrentHashMap<>(4);
        this.listener = new ContinuityCallback(25);
        this.state = 0;
        this.pendingData = new BooleanStateHolder();
        this.disposables = new ArrayList<>(2);
        this.tag = "BleExtAdvChannelClient(" + PrivacyMask.maskDeviceId(config.name) + ")";
        this.config = config;
        this.source = source;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final ErrorDetail createConnectTask() {
        return (ErrorDetail) this.createTask();
    }

    @Override
    public final Task openChannel() {
        final Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        // The cast requires that the source also implements EventSourceProvider.
        final EventSource events = ((EventSourceProvider)this.source).eventSource();
        final Observable mapped = new MappedSource(events, new ContinuityCallback(29), 3);
        final Cancellable observer = new Cancellable(new CallbackDispatcher(16, this), new ContinuityCallback(26));
        mapped.subscribe(observer);
        this.disposable = observer;
        // Ready is set and reported synchronously, and the returned task is already complete; the
        // method does not wait for any event.
        this.state = 4;
        this.listener.onState(4);
        return Task.just(Boolean.TRUE);
    }

    @Override
    public final void setListener(final StateListener listener) {
        this.listener = listener;
    }

    @Override
    public final Task sendRequest(final RequestData requestData) {
        // Only state 4, set by openChannel, allows sending.
        if (this.state != 4) {
            return StringUtils.failTask("Not ready to send request");
        }
        if (!(requestData instanceof LtvRequestMessage)) {
            return StringUtils.failTask("supports only LTVRequestMessage");
        }
        final LtvRequestMessage ltvRequestMessage = (LtvRequestMessage)requestData;
        final int mtu = this.config.mtu;
        // bytes per advertisement: 132 by default, otherwise the target's length minus 23
        final int n = (mtu <= 0) ? 132 : (mtu - 23);
        // Worked values: mtu 0 gives n = 132, and mtu 155 gives 155 - 23 = 132. Any mtu from 1 to
        // 23 gives n ≤ 0 and fails here.
        if (n <= 0) {
            return StringUtils.failTask("invalid maxExtAdvLen by target");
        }
        final ArrayList split = ByteArrayUtils.split(ltvRequestMessage.payload, n);
        // A request whose split yields no chunks fails instead of waiting for a completion that
        // nothing would trigger.
        if (split.isEmpty()) {
            return StringUtils.failTask("no data to send");
        }
        // CallbackDispatcher kind 17 is bound to this message, so the completion is derived per
        // request from pendingData.
        final MappedSource completion = new MappedSource(this.pendingData, new CallbackDispatcher(17, ltvRequestMessage), 3);
        final Task completed = new EventSource(completion, 2).toTask();
        // One ChunkSender task is built per chunk, and zipAll combines them so that sent finishes
        // only after every chunk task finishes.
        final Task sent = Task.zipAll((Iterable) split.stream().map(new ChunkSender(1, this, ltvRequestMessage))
                .collect(Collectors.toList()), new ContinuityCallback(22));
        // FunctionAdapter kind 0 returns its first argument, so the combined result is the
        // completion value; the chunk-send result is dropped. The timeout covers both.
        return Task.zip(completed, sent, new FunctionAdapter(0))
                .timeout(AppConfig.REQUEST_TIMEOUT.kind, AppConfig.REQUEST_TIMEOUT.target, Threads.IO);
    }

    @Override
    public final Task createTask() {
        return new ErrorDetail(3, new ContextFunction(3, this));
    }
}
