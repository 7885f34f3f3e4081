/*
 * Creates a Wi-Fi Direct group when subscribed and reports the outcome to the subscriber's
 * emitter. The stored frequency, band, passphrase and network name go through
 * P2pInterface.buildConfig. The resulting config is passed to createGroup together with a kind 0
 * ActionCallback, so the emitter receives TRUE on success or an ErrorWithCode carrying the
 * framework reason.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pConfig;

import app.task.AwaitableAction;
import emitters.ConnectionEmitter;
import app.device4.PrivacyMask;
import app.util.AppLog;

public final class CreateGroupTask implements AwaitableAction {

    public final int frequency;
    public final int band;
    public final byte[] passphrase;
    public final String networkName;
    public final P2pInterface iface;

    public CreateGroupTask(P2pInterface p2pInterface, int groupFrequency, int groupBand, byte[] groupPassphrase, String groupNetworkName) {
        this.iface = p2pInterface;
        this.frequency = groupFrequency;
        this.band = groupBand;
        this.passphrase = groupPassphrase;
        this.networkName = groupNetworkName;
    }

    @Override
    public final void subscribe(ConnectionEmitter emitter) {
        P2pInterface iface = this.iface;
        int freq = this.frequency;
        int band = this.band;
        byte[] passphrase = this.passphrase;
        String networkName = this.networkName;
        // Exceptions from building the config or from calling the manager are logged and sent to
        // the emitter as errors instead of escaping subscribe.
        try {
            WifiP2pConfig config = P2pInterface.buildConfig(freq, band, networkName, passphrase);
            AppLog.debug("P2pInterfaceWrapper", "createGroup", config.toString());
            // The network name is masked before it goes into the listener's log tag.
            iface.manager.createGroup(iface.channel, config,
                    P2pInterface.createActionListener("createGroup " + PrivacyMask.maskDeviceId(networkName) + ", frequency=" + freq + ", band=" + band, emitter));
        }
        catch (Exception e) {
            AppLog.errorWithCause("P2pInterfaceWrapper", "createGroup", e);
            emitter.onError(e);
        }
    }
}
