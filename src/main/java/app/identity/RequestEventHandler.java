/*
 * Handles both inputs of request processing for the IdentityResponder reached through the
 * callback's target. As a Mapper, each request packet first runs the screen-off monitor, then
 * ticks the channels and any overdue identity retry, and finally becomes a background hub query
 * whose match RequestResultMapper turns into a requester entry. As a Receiver, context hub events
 * switch hubActive and remove requesters reported lost. Both paths read and write the
 * RequestPacketListener's fields, which the responder shares.
 */
package app.identity;

import app.transport.PacketChannel;
import android.os.SystemClock;

import app.bluetooth.RequestPacket;
import app.config.Timing;
import app.core.TaggedWrapper;
import app.hub.HubClient;
import app.mde.device.ContactQuery;
import app.mde.device.HubEvent;
import app.mde.device.PayloadData;
import app.privacy.Redactor;
import app.proto.ServiceEvent;
import app.nanoapp.ServiceType;
import app.requester.RequestEntry;
import observers.Cancellable;
import app.rx.core.SingleResult;
import app.rx.disposal.Disposals;
import app.rx.functions.Mapper;
import app.rx.functions.Receiver;
import app.rx.single.MappedSingle;
import app.rx.single.SingleSource;
import app.util.Logger;
import app.text.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class RequestEventHandler implements Mapper, Receiver {
    public final RequestPacketListener listener;
    public final TaggedWrapper callback;

    public RequestEventHandler(RequestPacketListener listener, TaggedWrapper callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void accept(Object o) {
        HubEvent event = (HubEvent) o;
        ConcurrentHashMap requesters = listener.requesters;
        int type = event.type;
        TaggedWrapper responderCallback = callback;
        if (type != 1) {
            if (type == 2) {
                ((IdentityResponder) ((TaggedWrapper) responderCallback).target).hubActive = true;
                return;
            }
            if (type == 3) {
                ((IdentityResponder) ((TaggedWrapper) responderCallback).target).hubActive = false;
                return;
            }
        } else if (event.contextType == 4) {
            try {
                byte[] payload = event.payload;
                // A null payload is parsed as an empty array. Parse errors land in the catch
                // below, so a bad event is logged and the subscription keeps running.
                ServiceEvent serviceEvent = ServiceEvent.parse(payload == null ? new byte[0] : payload);
                if (serviceEvent.serviceType() == ServiceType.SERVICE_TYPE_QUICK_SHARE) {
                    String key = StringUtils.deviceKey(serviceEvent.device().id(), serviceEvent.index());
                    requesters.remove(key);
                    int size = requesters.size();
                    Logger.info("RequestPacketListener", "onReceiveContextHubEvent",
                            "ON LOST " + Redactor.mask(key) + ", remaining=" + size);
                    // When the last requester is gone, the session state is cleared and the busy
                    // signal is turned off.
                    if (size == 0) {
                        IdentityResponder responder = (IdentityResponder) ((TaggedWrapper) responderCallback).target;
                        responder.clearState();
                        responder.busySubject.emit(Boolean.FALSE);
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error("RequestPacketListener", "onReceiveContextHubEvent", e);
            }
        }
    }

    @Override
    public Object apply(Object o) {
        RequestPacket packet = (RequestPacket) o;
        RequestPacketListener listener = this.listener;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean screenOn = listener.screenOn;
        TaggedWrapper responderCallback = callback;
        if (!screenOn) {
            // Requests arriving without pause for too long while the screen is off are treated as malicious
            long monitorStart = listener.monitorStart;
            // A value of 0 means no window is open, so the first screen-off packet opens one. A
            // later packet arriving within MALICIOUS_GAP (1 min) of the previous one extends the
            // window, and a gap of a minute or more closes it.
            if (monitorStart == 0L) {
                listener.monitorStart = elapsedRealtime;
                listener.monitorLast = elapsedRealtime;
                listener.monitorElapsed = 0L;
            } else if (elapsedRealtime - listener.monitorLast < RequestPacketListener.MALICIOUS_GAP) {
                listener.monitorLast = elapsedRealtime;
                long elapsed = listener.monitorElapsed = elapsedRealtime - monitorStart;
                long limit = RequestPacketListener.MALICIOUS_LIMIT;
                // Example: packets every 30 s from t=0 pass the 20-minute limit at t=20 min 30 s
                // (1230000 > 1200000). The window stays open after tripping, so each packet that
                // follows within a minute trips again.
                if (elapsed > limit) {
                    Logger.warn("RequestPacketListener", "isScreenOffMaliciousPacket",
                            "MaliciousMonitorElapsed=" + listener.monitorElapsed + ", LIMIT=" + limit);
                    IdentityResponder responder = (IdentityResponder) ((TaggedWrapper) responderCallback).target;
                    responder.clearState();
                    responder.busySubject.emit(Boolean.FALSE);
                    return SingleResult.of(RequestEntry.NONE);
                }
            } else {
                listener.monitorStart = 0L;
                listener.monitorLast = 0L;
                listener.monitorElapsed = 0L;
            }
        }
        IdentityResponder responder = (IdentityResponder) ((TaggedWrapper) responderCallback).target;
        PacketChannel channel = responder.responseChannel;
        // Only outside primary mode are the channels ticked and overdue retries handled on this
        // path.
        if (!responder.primaryMode) {
            channel.tick(elapsedRealtime);
            responder.identityChannel.tick(elapsedRealtime);
            long retryStartTime = responder.retryStartTime;
            if (retryStartTime > 0L && Timing.IDENTITY_RETRY.hasElapsed(elapsedRealtime, retryStartTime)) {
                responder.retryStartTime = 0L;
                Cancellable timer = responder.retryTimer;
                if (timer != null) {
                    Disposals.dispose(timer);
                    responder.retryTimer = null;
                }
                // The retry resends lastResponses only while the response channel is active and
                // the last request is fresh. A failed build schedules another retry; a skipped
                // retry leaves none pending, because the timer was already disposed.
                if (channel.active && !responder.isRequestStale()
                        && !responder.sendLegacyIdentityPacket(responder.lastResponses, "[scheduled]")) {
                    responder.scheduleIdentityRetry();
                }
            }
        }
        // Bit 2 of the packet flags goes into the query as a boolean. The match is delivered on a
        // background thread and mapped with this packet's arrival time.
        ContactQuery query = ContactQuery.create(packet.address, packet.accountHash, packet.deviceHash, packet.salt,
                PayloadData.of(packet.payload, packet.payloadExtension), packet.version, (packet.flags & 2) != 0);
        SingleSource match = ((HubClient) listener.hubClient).query(query).deliverOn(listener.threadPools.background());
        RequestResultMapper mapper = new RequestResultMapper(listener, elapsedRealtime, packet);
        return new MappedSingle(match, mapper, 1);
    }
}
