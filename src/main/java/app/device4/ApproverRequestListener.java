/*
 * Acts as the external approver for Wi-Fi Direct connection requests, using the manager and
 * channel it was built with. Each connection request is answered at once through
 * setConnectionRequestResult. Attach, detach and PIN events are only logged, with the device
 * address masked by PrivacyMask.
 */
package app.device4;

import app.connection.ActionDispatcher;

import android.net.MacAddress;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.util.AppLog;
import wifi.p2p.ActionCallback;

public final class ApproverRequestListener implements WifiP2pManager.ExternalApproverRequestListener {
    public final WifiP2pManager p2pManager;
    public final WifiP2pManager.Channel channel;

    public ApproverRequestListener(WifiP2pManager p2pManager, WifiP2pManager.Channel channel) {
        this.p2pManager = p2pManager;
        this.channel = channel;
    }

    @Override
    public final void onAttached(MacAddress macAddress) {
        AppLog.info("WifiApi", "onAttached", PrivacyMask.maskDeviceId(macAddress.toString()));
    }

    @Override
    public final void onConnectionRequested(int requestType, WifiP2pConfig config, WifiP2pDevice peer) {
        MacAddress macAddress;
        // The address is chosen in order: the peer's own address, then the address in the request
        // config, then the broadcast address when neither is present.
        if (peer != null && peer.deviceAddress != null && !peer.deviceAddress.isEmpty()) {
            macAddress = MacAddress.fromString(peer.deviceAddress);
        } else if (config != null && !config.deviceAddress.isEmpty()) {
            macAddress = MacAddress.fromString(config.deviceAddress);
        } else {
            macAddress = MacAddress.BROADCAST_ADDRESS;
        }
        // The tag names the masked address and request type, so the log line written when the
        // listener is created matches this request.
        ActionCallback listener = WifiP2pApi.createActionListener("setConnectionRequestResult " + PrivacyMask.maskDeviceId(macAddress.toString()) + " , reason=" + requestType, new ActionDispatcher(17));
        // The result value 0 is WifiP2pManager's CONNECTION_REQUEST_ACCEPT, so every request that
        // reaches this method is accepted without asking the user.
        p2pManager.setConnectionRequestResult(channel, macAddress, 0, listener);
    }

    @Override
    public final void onDetached(MacAddress macAddress, int reason) {
        AppLog.info("WifiApi", "onDetached", PrivacyMask.maskDeviceId(macAddress.toString()) + ", reason=" + reason);
    }

    @Override
    public final void onPinGenerated(MacAddress macAddress, String pin) {
        AppLog.info("WifiApi", "onPinGenerated", PrivacyMask.maskDeviceId(macAddress.toString()));
    }
}
