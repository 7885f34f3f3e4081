/*
 * Turns single Wi-Fi P2P manager calls into emitter-driven tasks and applies group-info updates to
 * the interface. subscribe picks the call by kind (discovery state, peer discovery, group removal,
 * peer list, or group info by default) and, in the guarded branches, reports a thrown exception to
 * the emitter as an error. accept stores new P2pInfo on the interface, either mirroring client
 * presence into the settings or publishing it when clients are involved.
 */
package wifi.p2p;

import app.util.AppLog;
import app.mde.device.P2pInfo;
import app.functional.ObjectConsumer;
import reactive.ObservableAction;
import tasks.ActionEmitter;
import app.wifi.aware.WifiStateManagerImpl;

public final class P2pRequestHandler implements ObjectConsumer, ObservableAction {
    public final int kind;

    public final P2pInterface wrapper;

    public P2pRequestHandler(P2pInterface p2pInterface, int i) {
        this.kind = i;

        this.wrapper = p2pInterface;
    }

    @Override
    public void accept(Object obj2) {
        P2pInfo info;
        switch (this.kind) {
            case 0:
                // Kind 0 copies whether the group has clients into the hasP2pClients setting
                // before storing the new info.
                info = (P2pInfo) obj2;

                P2pInterface p2pInterface = this.wrapper;

                ((WifiStateManagerImpl) p2pInterface.hotspot).settings.hasP2pClients = info.hasClients();

                p2pInterface.updateP2pInfo(info);

                return;
            default:
                info = (P2pInfo) obj2;

                P2pInterface p2pInterface2 = this.wrapper;

                // The previous info is read before updateP2pInfo replaces it, so the two can be
                // compared.
                P2pInfo state = p2pInterface2.p2pInfo;

                p2pInterface2.updateP2pInfo(info);

                // Publishes when the new info has clients or client presence changed: clients
                // before and none now publishes, while none before and none now stays silent.
                if (info.hasClients() || state.hasClients() != info.hasClients()) {
                    p2pInterface2.registry.publish(info);
                }

                return;
        }
    }

    @Override
    public void subscribe(ActionEmitter emitter) {
        int i = this.kind;

        P2pInterface p2pInterface;

        // Kinds 0 and 4, and any other kind not listed, fall through to the group-info request.
        switch (i) {
            case 1:
                p2pInterface = this.wrapper;

                try {
                    // Any exception from the call, including one raised because manager is null,
                    // ends the task through emitter.onError instead of escaping subscribe.
                    p2pInterface.manager.requestDiscoveryState(p2pInterface.channel, new DiscoveryStateAdapter(emitter));
                } catch (Exception exception) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "requestDiscoveryState", exception);
                    emitter.onError(exception);
                }

                return;
            case 2:
                p2pInterface = this.wrapper;

                try {
                    p2pInterface.manager.discoverPeers(p2pInterface.channel, P2pInterface.createActionListener("discoverPeers", emitter));
                } catch (Exception exception) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "discoverPeers", exception);
                    emitter.onError(exception);
                }

                return;
            case 3:
                p2pInterface = this.wrapper;

                try {
                    p2pInterface.manager.removeGroup(p2pInterface.channel, P2pInterface.createActionListener("removeGroup", emitter));
                } catch (Exception exception) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "removeGroup", exception);
                    emitter.onError(exception);
                }

                return;
            case 5:
                p2pInterface = this.wrapper;

                try {
                    p2pInterface.manager.requestPeers(p2pInterface.channel, new PeerListAdapter(emitter));
                } catch (Exception exception) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "requestPeers", exception);
                    emitter.onError(exception);
                }

                return;
            default:
                p2pInterface = this.wrapper;

                // This branch has no try/catch, so an exception here leaves subscribe instead of
                // reaching the emitter.
                p2pInterface.manager.requestGroupInfo(p2pInterface.channel, new GroupInfoHandler(0, emitter));

                return;
        }
    }
}
