/*
 * A single class whose `prefix` and `payload` serve three unrelated callbacks, and each callback
 * casts `payload` to a different type. `accept` installs a new LocalDevice into a
 * DiscoveryResponseUseCase and restarts its listening. `apply` derives an AES key from a prefix
 * byte and two byte arrays. `subscribe` asks Wi-Fi P2P for this device's info before starting peer
 * discovery. The method a caller uses decides what `payload` must hold.
 */
package app.connection;

import app.command.DeviceCapabilities;
import app.identity.IdentityPacketContext;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import javax.crypto.spec.SecretKeySpec;

import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.identity.PacketFactory;
import app.mde.device.LocalDevice;
import auth.token.SharedKeyRepository;
import app.device4.WifiP2pApi;
import emitters.ConnectionEmitter;
import wifi.p2p.P2pInterface;
import wifi.p2p.ResultConsumer;
import app.task.AwaitableAction;
import radio.RadioHolder;
import app.store.DeviceStore;

public final class CallbackTask implements ObjectConsumer, AwaitableAction, Function2 {
    /**
     * Holds a DiscoveryResponseUseCase for accept, a byte[] for apply and a P2pInterface for
     * subscribe; any other type makes the cast in that method throw ClassCastException.
     */
    public final Object payload;
    public final int prefix;

    public CallbackTask(int i, Object obj) {
        this.payload = obj;
        this.prefix = i;
    }

    @Override
    public void accept(Object obj) {
        DiscoveryResponseUseCase discoveryResponseUseCase = (DiscoveryResponseUseCase) this.payload;
        LocalDevice localDevice = (LocalDevice) obj;
        discoveryResponseUseCase.localDevice = localDevice;
        ((RadioHolder) ((PacketFactory) discoveryResponseUseCase.eventLogger).host).localDevice = localDevice;
        ((DeviceCapabilities) ((IdentityPacketContext) discoveryResponseUseCase.repository.packetContext).deviceInfo).profile = localDevice;
        // Clears the repository before observing state again, so the listening restart begins from
        // empty responder state.
        discoveryResponseUseCase.repository.resetAll();
        discoveryResponseUseCase.observeState();
        discoveryResponseUseCase.listenState = 2;
        int i = discoveryResponseUseCase.responseHash;
        // A zero responseHash means none is set yet, so the prefix is used instead; for example
        // responseHash 0 and prefix 7 lead to onResponseHashChanged(7).
        if (i == 0) {
            i = this.prefix;
        }
        discoveryResponseUseCase.onResponseHashChanged(i);
    }

    @Override
    public Object apply(Object obj) {
        byte[] head = (byte[]) this.payload;
        byte[] tail = (byte[]) obj;
        int length = head.length;
        int tailLength = tail.length;
        // Layout is [prefix byte][head][tail]; with a 3-byte head and a 4-byte tail the array has
        // 8 bytes and the tail starts at index 4.
        byte[] combined = new byte[length + 1 + tailLength];
        // Only the low 8 bits of prefix survive, so 300 becomes 44.
        combined[0] = (byte) (this.prefix & 255);
        System.arraycopy(head, 0, combined, 1, length);
        System.arraycopy(tail, 0, combined, length + 1, tailLength);
        // SHA-256 yields 32 bytes, so the key is always 256 bits long whatever the input lengths.
        return new SecretKeySpec(SharedKeyRepository.sha256(combined), "AES");
    }

    @Override
    public void subscribe(ConnectionEmitter connectionEmitter) {
        P2pInterface p2pInterface = (P2pInterface) this.payload;
        WifiP2pApi wifiApi = p2pInterface.wifiApi;
        Context context = p2pInterface.context;
        DeviceStore preferences = p2pInterface.settings;
        SwitchFunction channelOf = new SwitchFunction(3, preferences);
        ResultConsumer resultConsumer = new ResultConsumer(connectionEmitter, 0);
        WifiP2pManager manager = wifiApi.getP2pManager(context);
        WifiP2pManager.Channel channel = wifiApi.getP2pChannel(context);
        if (manager != null && channel != null) {
            // Device info arrives asynchronously; the lambda carries prefix, context and the
            // channel-lookup function into discoverPeers, which reports through resultConsumer to
            // the emitter.
            manager.requestDeviceInfo(channel, (WifiP2pDevice device) -> WifiP2pApi.discoverPeers(wifiApi, resultConsumer, manager, channel, this.prefix, context, channelOf, device));
            return;
        }
        // no Wi-Fi P2P manager or channel available
        resultConsumer.accept(-100);
    }
}
