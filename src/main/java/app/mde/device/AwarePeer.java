/*
 * Describes one Wi-Fi Aware peer: its name, the platform handle and discovery session used to
 * reach it, its device info and whether a data path exists. Peers are identified by name alone, so
 * equals and hashCode let a set or map keep one entry per name even when the handle or session
 * changes.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device.proto.DeviceInfo2;
import app.device4.PrivacyMask;

import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.PeerHandle;

public final class AwarePeer {
    public final String peerName;
    public PeerHandle handle;
    public DiscoverySession session;
    public DeviceInfo2 deviceInfo;
    public int deviceInfoLen;
    public boolean hasDataPath;
    public boolean ready;

    public AwarePeer(@NonNull final String nameString, final PeerHandle handle, final DiscoverySession session, final DeviceInfo2 deviceInfo) {
        this.peerName = nameString;
        this.handle = handle; // NOPMD
        this.session = session; // NOPMD

        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo; // NOPMD
            // The serialized size is taken once here; toString leaves the length out when it is 0,
            // which is the case for a null argument.
            this.deviceInfoLen = deviceInfo.serializedSize(null);
        } else {
            this.deviceInfo = DeviceInfo2.getDefaultInstance();
            this.deviceInfoLen = 0;
        }

        this.ready = true;
    }

    @NonNull
    public final String describe() {
        // handle must be non-null here; its hashCode is what identifies the handle in logs.
        return PrivacyMask.maskDeviceId(this.peerName) + ",handle@" + this.handle.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || AwarePeer.class != o.getClass()) {
            return false;
        }

        final AwarePeer another = (AwarePeer)o;
        return this.peerName.equals(another.peerName);
    }

    @Override
    public final int hashCode() {
        return this.peerName.hashCode();
    }

    @NonNull
    @Override
    public final String toString() {
        return "AwarePeer:" + this.describe() +
            (this.deviceInfoLen == 0 ? "" : ", deviceInfoLen=" + this.deviceInfoLen) +
            (this.hasDataPath ? ", hasDataPath" : "");
    }
}
