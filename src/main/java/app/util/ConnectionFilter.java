/*
 * Packs many one-object predicates into one Predicate, chosen by the type code given at
 * construction; the argument is cast to the class each code expects. LogStore.dump uses code 0 to
 * skip empty event stacks. Code 10 is not a pure test, because it also releases the
 * ResourceReleaser it accepts.
 */
package app.util;

import app.discovery.NsdServiceEvent;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionStage;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceType;
import app.mde.device.InterfaceType;
import app.mde.device.PeerInfo;
import app.device.BleDevice;
import app.nsd.ServiceInfoTracker;
import app.command.ResourceReleaser;
import app.wifi.aware.AttachRequest;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.ObserverJobService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Stack;
import java.util.function.Predicate;

public final class ConnectionFilter implements Predicate {

    public final int type;

    @Override
    public final boolean test(Object obj) {
        boolean z = false;
        switch (this.type) {
            case 0:
                return !((Stack) obj).isEmpty();
            case 1:
                return ((ConnectionRequest) obj).stage == ConnectionStage.CONNECTED;
            case 2:
                return ((ConnectionSession) obj).connected;
            case 3:
                return ((ConnectionSession) obj).netDisabled;
            case 4:
                return ((BleDevice) obj).connectable;
            case 5:
                return !((PeerInfo) obj).isActive();
            case 6:
                return ((NsdServiceEvent) obj).lanInfo.interfaceType == InterfaceType.WLAN;
            case 7:
                return !((ServiceInfoTracker) obj).registered;
            case 8:
                // Keeps only IPv4 addresses; IPv6 ones fail.
                return (InetAddress) obj instanceof Inet4Address;
            case 9:
                String name = ((NetworkInterface) obj).getName();
                // A null interface name fails rather than throwing.
                return name != null && name.startsWith("p2p-wlan");
            case 10:
                ResourceReleaser releaser = (ResourceReleaser) obj;
                // releases the holder once nothing is pending
                if (releaser.pending.isEmpty()) {
                    // Returns true only for a releaser it has just released; one with pending work
                    // is left untouched.
                    releaser.release();
                    z = true;
                }
                return z;
            case 11:
                JobInfo jobInfo = (JobInfo) obj;
                JobScheduler scheduler = ObserverJobService.jobScheduler;
                // Matches a scheduled job by its fixed id alone.
                return jobInfo.getId() == 1008891012;
            case 12:
                return (Parcelable) obj instanceof Bundle;
            case 13:
                return ((DeviceDetail) obj).isValid();
            case 14:
                // Exact, case-sensitive match; a null string fails.
                return "buddy_certificate_sharing".equals((String) obj);
            case 15:
                BleDevice device = (BleDevice) obj;
                // Passes a device that needs no authentication, or one that needs it and is
                // verified.
                return !device.requiresAuth || device.verified;
            case 16:
                return !((DeviceIdentity) obj).isKept();
            case 17:
                return ((DeviceIdentity) obj).type != DeviceType.MY_DEVICE;
            case 18:
                return ((DeviceIdentity) obj).type == DeviceType.UNKNOWN_DEVICE;
            case 19:
                return ((AttachRequest) obj).enabled;
            // Any code outside 0–19 lands here: the peer must be active and in state 3.
            default:
                PeerInfo peerInfo = (PeerInfo) obj;
                return peerInfo.isActive() && peerInfo.state == 3;
        }
    }

    public ConnectionFilter(int i) {
        this.type = i;
    }
}
