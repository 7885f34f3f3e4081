/*
 * Checks that an MdxDeviceParcelable keeps its values after a round trip through an Android Parcel
 * under Robolectric. The throughParcel helper writes the device, rewinds the parcel and rebuilds
 * it with CREATOR, so each test compares a freshly read copy. One test fills every field. The
 * other passes nulls and a capability that comes back as UNKNOWN, which shows how the read side
 * falls back.
 */
package com.samsung.android.sdk.mdx.kit.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import app.capability.DeviceCapability;

import mdx.AuthState;
import mdx.CategoryType;
import mdx.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The device handed to client apps crosses a Parcel through its CREATOR with every field intact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MdxDeviceParcelableTest {

    private static MdxDeviceParcelable throughParcel(MdxDeviceParcelable device) {
        Parcel parcel = Parcel.obtain();
        try {
            device.writeToParcel(parcel, 0);
            // writeToParcel leaves the position at the end of the data, so without this rewind
            // createFromParcel would start reading past everything just written.
            parcel.setDataPosition(0);
            return MdxDeviceParcelable.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void everyFieldSurvivesTheParcel() {
        MdxDeviceParcelable device = new MdxDeviceParcelable("contact-1", "device-9", "Tablet",
                DeviceType.WATCH, CategoryType.FAMILY,
                Arrays.asList(DeviceCapability.LAN, DeviceCapability.P2P, DeviceCapability.AWARE));
        MdxDeviceParcelable read = throughParcel(device);

        assertEquals("contact-1", read.contactId);
        assertEquals("device-9", read.deviceId);
        assertEquals("Tablet", read.deviceName);
        assertEquals(DeviceType.WATCH, read.deviceType);
        assertEquals(CategoryType.FAMILY, read.categoryType);
        assertEquals(Arrays.asList(DeviceCapability.LAN, DeviceCapability.P2P, DeviceCapability.AWARE), read.deviceCapabilities);
        // The constructor takes no auth state, so this checks the value a device carries by
        // default once it has been parcelled.
        assertEquals(AuthState.NONE, read.authState);
        // Besides the field-by-field checks, the rebuilt copy must also be equal to the original
        // as a whole.
        assertEquals(device, read);
        assertEquals(3, MdxDeviceParcelable.CREATOR.newArray(3).length);
    }

    @Test
    public void missingTypesAndUnknownCapabilitiesReadBackAsUnknown() {
        // The contact id, name, device type and category are all null here, to test how the read
        // side handles values that are missing.
        MdxDeviceParcelable device = new MdxDeviceParcelable(null, "d", null, null, null,
                Collections.singletonList(DeviceCapability.AUTH_COC));
        MdxDeviceParcelable read = throughParcel(device);

        assertNull(read.contactId);
        assertEquals(DeviceType.UNKNOWN, read.deviceType);
        assertEquals(CategoryType.UNKNOWN, read.categoryType);
        // AUTH_COC was written, yet the list reads back as a single UNKNOWN entry, so the
        // capability is not preserved through the parcel.
        assertEquals(Collections.singletonList(DeviceCapability.UNKNOWN), read.deviceCapabilities);
    }
}
