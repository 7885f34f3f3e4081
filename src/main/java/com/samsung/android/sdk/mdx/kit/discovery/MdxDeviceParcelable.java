/*
 * Carries a discovered device's ids, name, type, category, capabilities and authentication state
 * across process boundaries as a Parcelable. writeToParcel flattens each enum to an int code and
 * the capabilities to a list of ints. The Parcel constructor reads them back in the same order,
 * turning codes it does not know into UNKNOWN or NONE. Equality and hashing depend only on the
 * device id.
 */
package com.samsung.android.sdk.mdx.kit.discovery;

import mdx.AuthState;
import mdx.CategoryType;
import app.capability.DeviceCapability;
import mdx.DeviceType;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MdxDeviceParcelable implements Parcelable {
    public static final Parcelable.Creator<MdxDeviceParcelable> CREATOR = new a_2(6);
    public final String contactId;
    public final DeviceType deviceType;
    public final CategoryType categoryType;
    public final String deviceId;
    public final String deviceName;
    public final List<DeviceCapability> deviceCapabilities;
    public final AuthState authState;

    /**
     * Builds a fresh description with auth state NONE; the capability list is kept as passed, not
     * copied.
     */
    public MdxDeviceParcelable(String contactId, String deviceId, String deviceName, DeviceType deviceType, CategoryType categoryType, List<DeviceCapability> deviceCapabilities) {
        this.authState = AuthState.NONE;
        this.contactId = contactId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.categoryType = categoryType;
        this.deviceCapabilities = deviceCapabilities;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, the type code, the category
     * code, the capability list, then the auth code. Any change to one side must be made to the
     * other.
     */
    public MdxDeviceParcelable(Parcel parcel) {
        this.contactId = parcel.readString();
        this.deviceId = parcel.readString();
        this.deviceName = parcel.readString();

        // Codes 1 to 8 map to a type; any other, including the 0 written for a null type, becomes
        // UNKNOWN.
        switch (parcel.readInt()) {
            case 1: {
                this.deviceType = DeviceType.MOBILE;
                break;
            }
            case 2: {
                this.deviceType = DeviceType.TABLET;
                break;
            }
            case 3: {
                this.deviceType = DeviceType.NOTEBOOK;
                break;
            }
            case 4: {
                this.deviceType = DeviceType.DESKTOP;
                break;
            }
            case 5: {
                this.deviceType = DeviceType.XR;
                break;
            }
            case 6: {
                this.deviceType = DeviceType.WATCH;
                break;
            }
            case 7: {
                this.deviceType = DeviceType.DA;
                break;
            }
            case 8: {
                this.deviceType = DeviceType.VD;
                break;
            }
            default: {
                this.deviceType = DeviceType.UNKNOWN;
                break;
            }
        }

        // Codes 1 to 4 map to a category, anything else to UNKNOWN.
        switch (parcel.readInt()) {
            case 1: {
                this.categoryType = CategoryType.MY_DEVICE;
                break;
            }
            case 2: {
                this.categoryType = CategoryType.BUDDY;
                break;
            }
            case 3: {
                this.categoryType = CategoryType.CONTACT;
                break;
            }
            case 4: {
                this.categoryType = CategoryType.FAMILY;
                break;
            }
            default: {
                this.categoryType = CategoryType.UNKNOWN;
                break;
            }
        }

        ArrayList<Integer> capabilities = new ArrayList<>(3);
        // A null class loader is enough because the list holds only Integer values.
        parcel.readList(capabilities, null);
        this.deviceCapabilities = new ArrayList<>(capabilities.size());

        // Example: codes [2, 5, 3] become [AWARE, UNKNOWN, LAN].
        for (final Integer next : capabilities) {
            this.deviceCapabilities.add(
                    next == 1 ? DeviceCapability.P2P : ((next == 2) ? DeviceCapability.AWARE : ((next != 3) ? DeviceCapability.UNKNOWN : DeviceCapability.LAN)));
        }

        // Codes 1 to 3 map to IN_PROCESS, SUCCESS and FAILED; anything else, including 0 for a
        // null state, gives NONE.
        switch (parcel.readInt()) {
            case 1: {
                authState = AuthState.IN_PROCESS;
                break;
            }
            case 2: {
                authState = AuthState.SUCCESS;
                break;
            }
            case 3: {
                authState = AuthState.FAILED;
                break;
            }
            default: {
                authState = AuthState.NONE;
                break;
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object o) {
        // Two objects are equal when their device ids match, even if name, type or capabilities
        // differ; null ids are equal to each other.
        return this == o || (o != null && getClass() == o.getClass()
                && Objects.equals(this.deviceId, ((MdxDeviceParcelable) o).deviceId));
    }

    @Override
    public final int hashCode() {
        // Hashes only the device id, matching equals.
        return Objects.hashCode(this.deviceId);
    }

    @Override
    public final String toString() {
        return "\nContactID: " + this.contactId + "\nDeviceID: " + this.deviceId + "\nDeviceName: " + this.deviceName + "\nDeviceType: " + this.deviceType + "\nCategoryType: " + this.categoryType + "\nDeviceCapability: " + this.deviceCapabilities + "\nmAuthState: " + this.authState;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // deviceCapabilities must be non-null here because it is iterated without a check, and
        // each element must be non-null too.
        parcel.writeString(this.contactId);
        parcel.writeString(this.deviceId);
        parcel.writeString(this.deviceName);
        int deviceTypeValue;
        // A null enum is written as 0, which the reading constructor turns into UNKNOWN.
        if (this.deviceType != null) {
            deviceTypeValue = this.deviceType.value;
        } else {
            deviceTypeValue = 0;
        }
        parcel.writeInt(deviceTypeValue);
        int orginal_ordinal;
        if (this.categoryType != null) {
            orginal_ordinal = this.categoryType.value;
        } else {
            orginal_ordinal = 0;
        }
        parcel.writeInt(orginal_ordinal);

        final ArrayList<Integer> list = new ArrayList<>(3);
        for (final DeviceCapability deviceCapability : this.deviceCapabilities) {
            list.add(deviceCapability.value);
        }

        parcel.writeList(list);
        int ordinal;
        // A null auth state is written as 0 and read back as NONE.
        if (this.authState != null) {
            ordinal = this.authState.value;
        } else {
            ordinal = 0;
        }
        parcel.writeInt(ordinal);
    }
}
