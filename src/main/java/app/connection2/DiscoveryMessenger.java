/*
 * Turns discovered BLE devices into Android Message objects and sends them to a client Messenger.
 * sendMessage packs a whole list under code 1003, toParcelable maps one device into an
 * MdxDeviceParcelable, and putDeviceExtras adds per-device extras in one of two key layouts chosen
 * by mExtended_format. dispatch sends while holding mLock, which other classes also take when they
 * clear mMessenger. A failed send drops the messenger.
 */
package app.connection2;

import app.device.BleDevice;
import app.capability.DeviceCapability;
import mdx.DeviceType;
import mdx.CategoryType;
import app.device4.PrivacyMask;
import config.ResponseType;
import app.util.AppLog;
import app.util.StringUtil;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.sdk.mdx.kit.discovery.MdxDeviceParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class DiscoveryMessenger {
    /**
     * Target client; while it is null, messages are logged as errors and dropped.
     */
    public Messenger mMessenger;
    /**
     * Selects the array-based extras layout instead of one key per field.
     */
    public boolean mExtended_format;

    public final Object mLock = new Object();
    /**
     * Cycles 1, 2, 0, so every third sendMessage call logs the masked device names.
     */
    public int mSendCount;

    public final void sendMessage(BleDevice device, List<BleDevice> list) {
        if (device == null || list == null) {
            AppLog.error("DiscoveryMessenger", "sendMessage", "invalid parameter");
            return;
        }

        Message msg = Message.obtain();
        msg.what = 1003;
        ArrayList<MdxDeviceParcelable> mdxDeviceList = new ArrayList<>(list.size());
        MdxDeviceParcelable mdxDevice;
        // With an empty list, the parcelable list stays empty and the single parcelable comes from
        // device alone. Otherwise the single parcelable is the first list entry, not device.
        if (list.isEmpty()) {
            mdxDevice = toParcelable(device);
        } else {
            list.forEach(d -> mdxDeviceList.add(toParcelable(d)));
            mdxDevice = mdxDeviceList.get(0);
        }
        Bundle data = msg.getData();
        data.putParcelableArrayList("MdxDeviceParcelableList", mdxDeviceList);
        data.putParcelable("MdxDeviceParcelable", mdxDevice);
        putDeviceExtras(data, device);
        // Extras are keyed by device name, so when device is also a list entry its keys are
        // written again. Two devices sharing a name overwrite each other's keys.
        list.forEach(d -> putDeviceExtras(data, d));

        // the whole device list is only logged on every third message
        if (++mSendCount >= 3) {
            mSendCount = 0;
        }
        AppLog.info("DiscoveryMessenger", "sendMessage", "size:" + list.size() +
                (mSendCount == 0 ? "\n" + list.stream()
                        .map(d -> PrivacyMask.maskText(d.name)).collect(Collectors.joining("\n")) : "")
        );
        dispatch(msg);
    }

    public static MdxDeviceParcelable toParcelable(BleDevice d) {
        List<DeviceCapability> connectionTypes;
        // With no connection methods the list is UNKNOWN only. Otherwise it always holds P2P, adds
        // AWARE when aware is set and adds LAN when the NSD link is available; for example, aware
        // with NSD available gives P2P, AWARE, LAN.
        if (!d.connectionMethods.isEmpty()) {
            if (d.aware) {
                connectionTypes = d.nsdLinkState.isAvailable() ? allTypeList : p2pAwareTypeList;
            } else {
                connectionTypes = d.nsdLinkState.isAvailable() ? p2pLanTypeList : p2pTypeList;
            }
        } else {
            connectionTypes = unknownTypeList;
        }

        String deviceId = d.identity.record.name;
        String deviceName = d.name;
        String statusMessage = d.statusText.text;
        // A truncated status text is passed on with three dots appended.
        if (d.statusText.truncated) {
            statusMessage = statusMessage.concat("...");
        }
        // Kind codes outside 1 to 8 map to UNKNOWN, as do relationship codes outside 1 to 4 below.
        DeviceType deviceType = switch (d.deviceKind.code) {
            case 1 -> DeviceType.MOBILE; //  0b00000001
            case 2 -> DeviceType.TABLET; //  0b00000010
            case 3 -> DeviceType.NOTEBOOK; //  0b00000011
            case 4 -> DeviceType.DESKTOP; // 0b00000100
            case 5 -> DeviceType.XR; // 0b00000101
            case 6 -> DeviceType.WATCH; // 0b00000110
            case 7 -> DeviceType.DA; // 0b00000111
            case 8 -> DeviceType.VD; // 0b00001000
            default -> DeviceType.UNKNOWN;
        };
        CategoryType relationship = switch (d.identity.relationship.code) {
            case 1 -> CategoryType.MY_DEVICE;
            case 2 -> CategoryType.BUDDY;
            case 3 -> CategoryType.CONTACT;
            case 4 -> CategoryType.FAMILY;
            default -> CategoryType.UNKNOWN;
        };

        return new MdxDeviceParcelable(deviceId, deviceName, statusMessage, deviceType, relationship, connectionTypes);
    }

    public final void putDeviceExtras(Bundle data, BleDevice d) {
        String key = d.name;

        // An empty hex string becomes null, so the legacy layout omits the _fp key and the
        // extended layout stores null in that slot.
        String fp = StringUtil.toHex(d.identity.record.version.bytes);
        if (fp.isEmpty()) {
            fp = null;
        }
        String buddyId = d.identity.buddyId;
        String model = d.identity.detail != null ? d.identity.detail.model : null;
        String uuid = d.identity.detail != null ? d.identity.detail.uuid : null;
        // Keeps only the low 8 bits, so a value of -1, for example, becomes 255.
        int service_ver = d.serviceVersion & 0xff;
        int media = d.media;
        int bt = d.identity.detail != null ? d.identity.detail.macHash : 0;
        int rh = d.rh;
        // Extended layout: each device gets two arrays, under name_es and name_ei, with fixed
        // positions. Null strings stay in their slots.
        if (mExtended_format) {
            // str array type
            String[] str_es = new String[4];
            str_es[0] = fp;
            str_es[1] = buddyId;
            str_es[2] = model;
            str_es[3] = uuid;
            data.putStringArray(key + "_es", str_es);

            // int array type
            int[] int_es = new int[9]; // 36 bytes
            int_es[0] = service_ver;
            int_es[1] = media;
            int_es[2] = bt;
            int_es[3] = rh;
            // First-party devices are encoded as 2 and others as 1, so 0 never appears in this
            // slot.
            int_es[4] = d.firstParty ? 2 : 1;
            int_es[5] = d.pairState;
            int_es[6] = d.platform;
            int_es[7] = d.identity.isIdentified() ? 1 : 0;
            int_es[8] = d.statusText.encoding == ResponseType.EXTENDED_RESPONSE ? 1 : 0;
            data.putIntArray(key + "_ei", int_es);
        } else {
            // str type
            if (fp != null) {
                data.putString(key + "_fp", fp);
            }
            if (buddyId != null) {
                data.putString(key + "_buddyId", buddyId);
            }
            if (model != null) {
                data.putString(key + "_model", model);
            }
            data.putInt(key + "_serviceVersion", service_ver);
            data.putInt(key + "_media", media);
            if (bt != 0) { // optional
                data.putInt(key + "_bt", bt);
            }
            if (rh != 0) { // optional
                data.putInt(key + "_rh", rh);
            }
        }
    }

    public final void dispatch(Message msg) {
        // Holding the lock keeps a send from overlapping another thread that clears mMessenger
        // under the same lock.
        synchronized (mLock) {
            if (mMessenger != null) {
                try {
                    mMessenger.send(msg);
                } catch (Exception e) {
                    AppLog.error("DiscoveryMessenger", "sendMessageImpl", "fail=" + e.getMessage() +
                            ", reset messenger=" + mMessenger);
                    // After one failed send the messenger is dropped, so each later dispatch is
                    // logged and discarded until a new messenger is set.
                    mMessenger = null;
                }
            } else {
                AppLog.error("DiscoveryMessenger", "sendMessageImpl", "mMessenger == null");
            }
        }
    }

    /**
     * These unmodifiable capability lists are built once at class load and shared by every
     * parcelable, so no caller can change them.
     */
    public static final List<DeviceCapability> unknownTypeList;
    static {
        DeviceCapability[] types = { DeviceCapability.UNKNOWN };
        ArrayList<DeviceCapability> list = new ArrayList<>(types.length);
        for (DeviceCapability type : types) {
            list.add(Objects.requireNonNull(type));
        }
        unknownTypeList = Collections.unmodifiableList(list);
    }

    public static final List<DeviceCapability> p2pTypeList;
    static {
        DeviceCapability[] types = { DeviceCapability.P2P };
        ArrayList<DeviceCapability> list = new ArrayList<>(types.length);
        for (DeviceCapability type : types) {
            list.add(Objects.requireNonNull(type));
        }
        p2pTypeList = Collections.unmodifiableList(list);
    }

    public static final List<DeviceCapability> p2pAwareTypeList;
    static {
        DeviceCapability[] types = { DeviceCapability.P2P, DeviceCapability.AWARE };
        ArrayList<DeviceCapability> list = new ArrayList<>(types.length);
        for (DeviceCapability type : types) {
            list.add(Objects.requireNonNull(type));
        }
        p2pAwareTypeList = Collections.unmodifiableList(list);
    }

    public static final List<DeviceCapability> p2pLanTypeList;
    static {
        DeviceCapability[] types = { DeviceCapability.P2P, DeviceCapability.LAN };
        ArrayList<DeviceCapability> list = new ArrayList<>(types.length);
        for (DeviceCapability type : types) {
            list.add(Objects.requireNonNull(type));
        }
        p2pLanTypeList = Collections.unmodifiableList(list);
    }

    public static final List<DeviceCapability> allTypeList;
    static {
        DeviceCapability[] types = { DeviceCapability.P2P, DeviceCapability.AWARE, DeviceCapability.LAN };
        ArrayList<DeviceCapability> list = new ArrayList<>(types.length);
        for (DeviceCapability type : types) {
            list.add(Objects.requireNonNull(type));
        }
        allTypeList = Collections.unmodifiableList(list);
    }
}
