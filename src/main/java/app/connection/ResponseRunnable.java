/*
 * For a RESPONSE to one peer, builds a key from the peer name, the RESPONSE kind and a connection
 * type picked by type: 0 gives P2P and any other value gives AWARE. With that key, the aware state
 * unblocks Wi-Fi scanning, and disableWifi is then called with the same key.
 */
package app.connection;

import app.aware.AwareEnvironment;
import app.functional.ActionCallback;
import app.mde.device.ConnectionType;
import app.mde.device.MessageKind;
import app.wifi.aware.WifiStateManagerImpl;

public final class ResponseRunnable implements ActionCallback {
    public final ConnectionResponseUseCase useCase;
    public final int type;
    public final String peerName;

    /**
     * Arguments arrive as (type, use case, peer name). The use case's awareRepository must be a
     * WifiStateManagerImpl, or run throws ClassCastException.
     */
    public ResponseRunnable(int i4, ConnectionResponseUseCase connectionResponseUseCase, String str) {
        this.type = i4;
        this.useCase = connectionResponseUseCase;
        this.peerName = str;
    }

    @Override
    public final void run() {
        if (this.type != 0) {
            ConnectionResponseUseCase connectionResponseUseCase = this.useCase;
            AwareEnvironment awareEnvironment = connectionResponseUseCase.awareRepository;
            WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) awareEnvironment;
            wifiStateManagerImpl.getClass();
            String str = this.peerName;
            String buildKey = WifiStateManagerImpl.buildKey(str, MessageKind.RESPONSE, ConnectionType.AWARE);
            // The scan block is lifted before disableWifi runs, and both calls use the same key;
            // the P2P branch below does the same with a P2P key.
            wifiStateManagerImpl.awareState.unblockWifiScan(buildKey);
            wifiStateManagerImpl.disableWifi(buildKey);
            return;
        }
        ConnectionResponseUseCase connectionResponseUseCase2 = this.useCase;
        AwareEnvironment awareEnvironment2 = connectionResponseUseCase2.awareRepository;
        WifiStateManagerImpl wifiStateManagerImpl2 = (WifiStateManagerImpl) awareEnvironment2;
        wifiStateManagerImpl2.getClass();
        String str2 = this.peerName;
        String buildKey2 = WifiStateManagerImpl.buildKey(str2, MessageKind.RESPONSE, ConnectionType.P2P);
        wifiStateManagerImpl2.awareState.unblockWifiScan(buildKey2);
        wifiStateManagerImpl2.disableWifi(buildKey2);
    }
}
