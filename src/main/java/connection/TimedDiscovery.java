package connection;

import android.os.Build;

import app.task.AwaitableAction;
import emitters.ConnectionEmitter;
import wifi.p2p.P2pInterface;

/** Starts a P2P peer discovery, on one frequency (MHz) when it is positive and the platform allows it. */
public final class TimedDiscovery implements AwaitableAction {
    public final int frequency;
    public final P2pInterface p2pInterface;

    public TimedDiscovery(int frequency, P2pInterface p2pInterface) {
        this.frequency = frequency;
        this.p2pInterface = p2pInterface;
    }

    @Override
    public void subscribe(ConnectionEmitter emitter) {
        P2pInterface p2p = this.p2pInterface;
        if (p2p.manager == null) {
            emitter.onError(new IllegalStateException("p2p manager is null"));
            return;
        }
        tasks.ResultTarget target = (tasks.ResultTarget) emitter;
        if (this.frequency > 0 && Build.VERSION.SDK_INT >= 33) {
            p2p.manager.discoverPeersOnSpecificFrequency(p2p.channel, this.frequency, P2pInterface.createActionListener("discoverPeersOnSpecificFrequency", target));
        } else {
            p2p.manager.discoverPeers(p2p.channel, P2pInterface.createActionListener("discoverPeers", target));
        }
    }
}
