package app.identity;

import app.bluetooth.RequestPacket;
import app.bluetooth.RequestSource;
import app.state.SignalSubject;
import app.text.StringUtils;
import sources.EventSource;

/** The discovery requests the scanner hands over, as a stream for the identity responder. */
public final class RequestSourceAdapter implements RequestSource {
    public final SignalSubject requests = new SignalSubject();

    public final void publish(RequestPacket packet) {
        this.requests.emit(packet);
    }

    public final EventSource events() {
        return StringUtils.wrap(this.requests, this.requests);
    }
}
