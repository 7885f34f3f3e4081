package app.contexthub;

import app.functional.Function2;
import app.mde.device.HubEvent;
import app.repository.NanoAppManager;
import app.stream.EventStream;
import device.PacketNano;
import source.MappedSource;
import sources.EventSource;

/**
 * The context hub's events: type 1 a nano app message (contextType = its packet type), type 2
 * the nano app became available, type 3 it went away.
 */
public final class ContextHubManager {
    public final NanoAppManager nanoAppManager;

    public ContextHubManager(NanoAppManager nanoAppManager) {
        this.nanoAppManager = nanoAppManager;
    }

    public final EventSource events() {
        MappedSource states = new MappedSource(this.nanoAppManager.availability(),
                (Function2) available -> new HubEvent((Boolean) available ? 2 : 3, 0, null), 0);
        MappedSource messages = new MappedSource(this.nanoAppManager.observePackets(),
                (Function2) packet -> new HubEvent(1, ((PacketNano) packet).type, ((PacketNano) packet).payload), 0);
        return EventStream.merge(states, messages);
    }
}
