package wifi.d2d;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.logging.PluginLog;

/**
 * 
 * Listener class to handle P2P connection info
 * 
 * @see WifiP2pManager.ConnectionInfoListener
 *
 */

public final class P2pConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener {

  public final D2dProtocol protocol;
  
  public P2pConnectionInfoListener(D2dProtocol d2dProtocol) {
    protocol = d2dProtocol;
  }

  @Override
  public final void onConnectionInfoAvailable(WifiP2pInfo info) {
    // The flag is set only when a group is formed. With no group, it keeps whatever initialize
    // read, and no group info is requested.
    if (info.groupFormed) {

      // If a group is formed, mark P2P as connected and request the group info
      protocol.isP2pConnected = true;
      protocol.p2pManager.requestGroupInfo(protocol.p2pChannel, protocol.groupInfoListener);
      PluginLog.info(D2dProtocol.TAG, "requestConnectionInfo", "done");
    }
  }
}
