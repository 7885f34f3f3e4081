/*
 * Snapshot of a Wi-Fi Direct group and the short addresses of its peers. As group owner it lists
 * every client; as a client it lists only the owner; with no group or no known owner the list is
 * empty. isConnected, hasClients and isGroupOwner answer from this snapshot.
 */
package app.mde.device;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class P2pInfo implements Cloneable {
    public static final P2pInfo EMPTY = new P2pInfo(null);

    public final WifiP2pGroup group;
    public final List<String> clients;

    public P2pInfo(@Nullable WifiP2pGroup wifiP2pGroup) {
        group = wifiP2pGroup;
        List<String> clientList = Collections.emptyList();

        if (wifiP2pGroup != null) {
            if (wifiP2pGroup.isGroupOwner()) {
                // P2P GO 일 경우만 Client list를 관리
                Collection<WifiP2pDevice> devices = wifiP2pGroup.getClientList();
                // Each client is kept as the last six hex digits of its address.
                clients = devices.stream().map(device -> shortAddress(device.deviceAddress)).collect(Collectors.toList());
            } else {
                // GC 일 경우는 connect시 적용된 group에 owner address를 저장해 두는 기능만 유지한다.
                WifiP2pDevice owner = wifiP2pGroup.getOwner();
                if (owner != null) {
                    clients = Collections.singletonList(P2pInfo.shortAddress(owner.deviceAddress));
                } else {
                    clients = clientList;
                }
            }
        } else {
            clients = clientList;
        }
    }

    /**
     * Removes colons and keeps the last six characters: a 17-character colon-separated address
     * becomes 12 hex digits, of which the final 6 remain, while shorter text is returned whole and
     * null gives "".
     */
    public static @NonNull String shortAddress(final @Nullable String deviceAddress) {
        if (deviceAddress == null) {
            return "";
        } else {
            final String origin = deviceAddress.replace(":", "");
            final int size = origin.length();

            return (size > 6) ? origin.substring(size - 6, size) : origin;
        }
    }

    @Override
    public final P2pInfo clone() {
        try {
            // A shallow copy, so group and clients are shared with the original.
            return (P2pInfo)super.clone();
        } catch (CloneNotSupportedException ignore) {
            // The class implements Cloneable, so Object.clone does not throw here; the fallback
            // returns the same instance.
            return this;
        }
    }

    /** A P2P group exists. */
    public final boolean isConnected() {
        return group != null;
    }

    public final boolean hasClients() {
        // For a group client this is true whenever the owner was known.
        return !clients.isEmpty();
    }

    public final boolean isGroupOwner() {
        if (group == null) {
            return false;
        }

        return group.isGroupOwner();
    }

    @NonNull
    @Override
    public final String toString() {
        final String detail = this.group == null ? "" : new StringBuilder()
            .append(this.group.isGroupOwner() ? "(GO) " : "(GC) ")
            .append(" size=")
            .append(this.clients.size())
            .toString();

        return "P2pInfo{" + detail + "}";
    }
}
