package wifi.p2p;

import app.task.AwaitableAction;
import emitters.ConnectionEmitter;

/** Creates this device's P2P group (autonomous group owner) on the frequency or band asked for. */
public final class GroupCreator implements AwaitableAction {
    public final P2pInterface p2pInterface;
    public final int frequency;
    public final int band;
    public final byte[] passPhrase;
    public final String groupNumber;

    public GroupCreator(P2pInterface p2pInterface, int frequency, int band, byte[] passPhrase, String groupNumber) {
        this.p2pInterface = p2pInterface;
        this.frequency = frequency;
        this.band = band;
        this.passPhrase = passPhrase;
        this.groupNumber = groupNumber;
    }

    @Override
    public void subscribe(ConnectionEmitter emitter) {
        P2pInterface p2p = this.p2pInterface;
        p2p.manager.createGroup(p2p.channel, P2pInterface.buildConfig(this.frequency, this.band, this.groupNumber, this.passPhrase),
                P2pInterface.createActionListener("createGroup", (tasks.ResultTarget) emitter));
    }
}
