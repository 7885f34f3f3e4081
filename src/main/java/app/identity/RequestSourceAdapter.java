package app.identity;

import app.bluetooth.RequestPacket;
import app.bluetooth.RequestSource;
import app.functional.ObjectConsumer;
import app.reactive.ObservableSource;
import app.state.SignalSubject;
import app.text.StringUtils;
import app.util.AppLog;
import bluetooth.Packet;
import bluetooth.PacketType;
import observers.ConsumerObserver;
import sources.EventSource;

/** The discovery requests seen on air, as a stream for the identity responder. */
public final class RequestSourceAdapter implements RequestSource {
    public final SignalSubject requests = new SignalSubject();

    public final void publish(RequestPacket packet) {
        this.requests.emit(packet);
    }

    /** Feeds the request adverts among the scan stream's parsed packets (BleScanRepository emits Packet) into the stream. */
    public final void attach(ObservableSource scanResults) {
        scanResults.subscribe(new ConsumerObserver((ObjectConsumer) result -> {
            RequestPacket packet = fromScan((Packet) result);
            if (packet != null) {
                publish(packet);
            }
        }, (ObjectConsumer) error -> AppLog.error("RequestSourceAdapter", "attach", String.valueOf(error))));
    }

    /** The request an advert carries, null for any other advert. */
    public static RequestPacket fromScan(Packet packet) {
        if (packet == null || packet.platform != PacketType.REQUEST_0x01 && packet.platform != PacketType.SIMPLE_REQUEST_0x01) {
            return null;
        }
        RequestPacket request = new RequestPacket(packet.sourceAddress);
        request.source = packet;
        request.accountHash = packet.accountId;
        request.deviceHash = packet.hashData;
        request.salt = packet.salt;
        request.payload = packet.payload;
        request.payloadExtension = packet.extraData;
        request.version = packet.version;
        request.flags = packet.controlFlags;
        request.rssi = packet.length;
        return request;
    }

    public final EventSource events() {
        return StringUtils.wrap(this.requests, this.requests);
    }
}
