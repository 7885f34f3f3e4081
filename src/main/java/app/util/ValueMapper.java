/*
 * Packs many one-argument mapping functions into one Function, with the branch fixed by the type
 * code passed to the constructor. Codes 0–4 serve LogStore: 3 and 4 create the per-key LinkedList
 * and Stack, while 0, 1 and 2 turn event stacks into the grouped text that dump prints. The other
 * codes convert device, network and cloud records, mostly into masked strings, byte arrays,
 * Booleans or DeviceDetail objects.
 */
package app.util;

import app.message.attr.AuthAttributeType;
import app.ble2.ServerClientBuffer;
import app.cloud.model.CloudDeviceEntry;
import app.cloud.model.KeyInfo;
import app.cloud.remote.CloudDevice;
import app.core.ProfileInstallerHelper;
import app.device.proto.DataChunk;
import app.device2.MemberGroup;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceType;
import app.mde.device.P2pInfo;
import app.device.BleDevice;
import app.network.NetworkUtils;
import app.device4.PrivacyMask;
import app.command.ResourceReleaser;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Stack;
import java.util.function.Function;

public final class ValueMapper implements Function {

    public final int type;

    @Override
    public final Object apply(Object obj) {
        boolean equals;
        switch (this.type) {
            case 0:
                // Groups a stack by the name of its newest entry; an empty stack throws here, so
                // dump filters those out first.
                return ((TimedEntry) ((Stack) obj).peek()).name;
            case 1:
                // Copies the stack into a PriorityQueue, which uses TimedEntry.compareTo to yield
                // the earliest start time first.
                return new PriorityQueue((Stack) obj);
            case 2:
                Map.Entry entry = (Map.Entry) obj;
                String str = (String) entry.getKey();
                PriorityQueue priorityQueue = (PriorityQueue) entry.getValue();
                StringBuilder sb = new StringBuilder(512);
                StringBuilder sb2 = new StringBuilder(512);
                int i2 = 0;
                int i3 = 0;
                // Drains the queue in start-time order, splitting open entries (endTime -1) from
                // finished ones, each list numbered from 0.
                while (!priorityQueue.isEmpty()) {
                    TimedEntry timedEntry = (TimedEntry) priorityQueue.poll();
                    if (timedEntry != null) {
                        if (timedEntry.endTime != -1) {
                            sb2.append("    [");
                            sb2.append(i3);
                            sb2.append("] ");
                            sb2.append(timedEntry);
                            sb2.append("\n");
                            i3++;
                        } else {
                            sb.append("    [");
                            sb.append(i2);
                            sb.append("] ");
                            sb.append(timedEntry);
                            sb.append("\n");
                            i2++;
                        }
                    }
                }
                int i4 = i2 + i3;
                // A group with no entries yields an empty string, which adds nothing to the dump.
                if (i4 == 0) {
                    return "";
                }
                // Example: two open entries and one finished entry under key net give a header
                // with Total dump count: 3, then [Ongoing] lines [0] and [1] and a [Completed]
                // line [0].
                StringBuilder sb3 = new StringBuilder(1024);
                sb3.append("=====");
                sb3.append(str);
                sb3.append("=====\n  Total dump count: ");
                sb3.append(i4);
                sb3.append("\n");
                if (i2 > 0) {
                    sb3.append("  [Ongoing]\n");
                    sb3.append((CharSequence) sb);
                }
                if (i3 > 0) {
                    sb3.append("  [Completed]\n");
                    sb3.append((CharSequence) sb2);
                }
                return sb3.toString();
            case 3:
                return new LinkedList();
            case 4:
                return new Stack();
            case 5:
                return (Integer) ((Map.Entry) obj).getKey();
            case 6:
                return ((BleDevice) obj).address;
            case 7:
                return NetworkUtils.getAddresses((NetworkInterface) obj);
            case 8:
                // Raw address bytes: 4 for IPv4, 16 for IPv6.
                return ((InetAddress) obj).getAddress();
            case 9:
                return PrivacyMask.maskDeviceId((String) obj);
            case 10:
                return ResourceReleaser.merge((List) obj);
            case 11:
                // Plain cast; a Parcelable that is not a Bundle throws ClassCastException.
                return (Bundle) ((Parcelable) obj);
            case 12:
                Bundle bundle = (Bundle) obj;
                bundle.getInt("KEY_THIS_ACTION_STATE_ACTION_ID", -1);
                bundle.getStringArrayList("KEY_THIS_ACTION_STATE_CONNECTED_DEVICES");
                bundle.getByteArray("KEY_THIS_ACTION_STATE_METADATA");
                bundle.getInt("KEY_THIS_ACTION_STATE_HOST_CONNECTABLE_STATUS");
                bundle.getInt("KEY_THIS_ACTION_STATE_CLIENT_CONNECTABLE_STATUS");
                return new ProfileInstallerHelper(29);
            case 13:
                CloudDevice cloudDevice = (CloudDevice) obj;
                String str4 = cloudDevice.deviceId;
                KeyInfo keyInfo = cloudDevice.keyInfo;
                String alias = cloudDevice.alias;
                // The alias is the display name when present, else the record's name; case 15 does
                // the same for the other record type.
                return DeviceDetail.create(str4, keyInfo.keyId, keyInfo.keyData, alias == null ? cloudDevice.name : alias, cloudDevice.modelName);
            case 14:
                Map.Entry entry2 = (Map.Entry) obj;
                // Shows a map entry as its masked key and the size of its device list, without
                // listing the devices.
                return "{" + PrivacyMask.maskDeviceId((String) entry2.getKey()) + " # of device=" + ((List) entry2.getValue()).size() + "}";
            case 15:
                CloudDeviceEntry deviceEntry = (CloudDeviceEntry) obj;
                String str5 = deviceEntry.deviceId;
                KeyInfo keyInfo2 = deviceEntry.keyInfo;
                String alias2 = deviceEntry.alias;
                return DeviceDetail.create(str5, keyInfo2.keyId, keyInfo2.keyData, alias2 == null ? deviceEntry.name : alias2, deviceEntry.modelName);
            case 16:
                return ((BleDevice) obj).toString();
            case 17:
                return (byte[]) obj;
            case 18:
                return AuthAttributeType.parse((byte[]) obj);
            case 19:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = new byte[16];
                bArr2[0] = 1;
                // Builds a fixed 16-byte array: byte 0 is 1, bytes 1–14 take up to the first 14
                // input bytes, and byte 15 is 77; a 6-byte input leaves bytes 7–14 zero.
                System.arraycopy(bArr, 0, bArr2, 1, Math.min(bArr.length, 14));
                bArr2[15] = 77;
                return bArr2;
            case 20:
                return ((DataChunk) obj).toByteArray();
            case 21:
                // Codes 21 and 22 both return a new ServerClientBuffer on each call.
                return new ServerClientBuffer();
            case 22:
                return new ServerClientBuffer();
            case 23:
                // Returns FALSE whatever the argument.
                return Boolean.FALSE;
            case 24:
                return P2pInfo.shortAddress(((WifiP2pDevice) obj).deviceAddress);
            case 25:
                Map.Entry entry3 = (Map.Entry) obj;
                return "{" + PrivacyMask.maskDeviceId((String) entry3.getKey()) + " # of device=" + ((MemberGroup) entry3.getValue()).members.size() + "}";
            case 26:
                // Cases 26–28 test a DeviceType and return a Boolean: set at all, contact or
                // unknown, and ordinal 1, 3, 4 or 5.
                return Boolean.valueOf(((DeviceType) obj) != DeviceType.NOT_SET);
            case 27:
                DeviceType deviceType = (DeviceType) obj;
                return Boolean.valueOf(deviceType == DeviceType.CONTACT_DEVICE || deviceType == DeviceType.UNKNOWN_DEVICE);
            case 28:
                int ordinal = ((DeviceType) obj).ordinal();
                if (ordinal == 1 || ordinal == 3 || ordinal == 4 || ordinal == 5) {
                    equals = true;
                } else {
                    equals = false;
                }
                return Boolean.valueOf(equals);
            default:
                DeviceIdentity deviceIdentity = (DeviceIdentity) obj;
                // Any code outside 0–28 lands here and wraps the identity's string form in braces
                // after a fixed prefix.
                return "{!@# ," + deviceIdentity + "}";
        }
    }

    public ValueMapper(int i) {
        this.type = i;
    }
}
