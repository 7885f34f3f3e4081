/*
 * Receives P2P group info and, depending on type, either emits it to a ConnectionEmitter wrapped
 * in a P2pInfo or copies the group-owner flag and the group frequency onto a D2dProtocol.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.logging.PluginLog;
import app.mde.device.P2pInfo;
import emitters.ConnectionEmitter;
import wifi.d2d.D2dProtocol;

public final class GroupInfoHandler implements WifiP2pManager.GroupInfoListener {

    public final int type;
    public final Object payload;

    public GroupInfoHandler(int variant, Object handler) {
        this.type = variant;
        this.payload = handler;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        switch (this.type) {
            case 0:
                ((ConnectionEmitter) this.payload).emit(new P2pInfo(group));
                break;
            default:
                D2dProtocol target = (D2dProtocol) this.payload;
                // Without a group, the D2dProtocol keeps its previous values.
                if (group != null) {
                    target.hasPendingUpdate = group.isGroupOwner();
                    target.tdlsSessionCount = group.getFrequency();
                    PluginLog.debug("D2dProtocol", "onGroupInfoAvailable", "isGO : " + target.hasPendingUpdate + " , p2pFreq : " + target.tdlsSessionCount);
                }
                break;
        }
    }
}
