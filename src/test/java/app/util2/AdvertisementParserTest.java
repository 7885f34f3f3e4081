package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import bluetooth.DiscoverySessionManager;
import bluetooth.Packet;
import bluetooth.PacketType;
import bluetooth.ScanFilterSet;
import bluetooth.ScanResultData;

/**
 * The BLE advertisement parser: legacy scan records (manufacturer data of company 0x75, advert and
 * scan response joined), extended manufacturer data with its LTV elements, and the scan filters
 * that let those adverts through.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementParserTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final byte[] DEVICE_ID = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26};

    /** One AD structure: length, type, data. */
    private static void ad(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /** Manufacturer-specific data of company 0x0075 carrying part of the payload. */
    private static void mfr(ByteArrayOutputStream out, byte[] payload, int from, int to) {
        byte[] data = new byte[2 + to - from];
        data[0] = 0x75;
        System.arraycopy(payload, from, data, 2, to - from);
        ad(out, 0xFF, data);
    }

    private static Packet parseLegacy(byte[] record) {
        return CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, true, true, -60, record, null));
    }

    /** A full command advert: packet info 0x02, service 1, control flags with the 0x40 bit. */
    private static byte[] commandPayload(int commandId) {
        byte[] p = new byte[24];
        p[0] = 0x02;
        p[1] = 1;
        p[3] = 0x40;
        System.arraycopy(DEVICE_ID, 0, p, 4, 6);
        p[10] = 5;
        p[11] = 3;
        p[12] = (byte) commandId;
        for (int i = 13; i < 24; i++) {
            p[i] = (byte) i;
        }
        return p;
    }

    private static byte[] single(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad(out, 0x01, new byte[]{0x06});
        mfr(out, payload, 0, payload.length);
        return out.toByteArray();
    }

    @Test
    public void legacyRequestIsJoinedFromAdvertAndScanResponse() {
        byte[] p = new byte[22];
        p[0] = 0x01;
        p[1] = 1;
        // QUICK_SHARE bit, optional data (0x200) and optional byte (0x800)
        p[2] = 0x0A;
        p[3] = 0x40;
        System.arraycopy(DEVICE_ID, 0, p, 4, 6);
        p[10] = 7;
        p[11] = 0x31;
        p[12] = 0x32;
        p[13] = 0x33;
        p[14] = 0x41;
        p[15] = 0x42;
        p[16] = 0x43;
        p[17] = 0x44;
        p[18] = 0x51;
        p[21] = 0x54;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad(out, 0x01, new byte[]{0x06});
        mfr(out, p, 0, 15);
        ad(out, 0x09, "x".getBytes());
        mfr(out, p, 15, 22);

        Packet packet = parseLegacy(out.toByteArray());
        assertSame(DiscoverySessionManager.REQUEST_0x01, packet.platform);
        assertEquals("212223242526", packet.sourceAddress);
        assertEquals(ADDRESS, packet.label);
        assertEquals(-60, packet.length);
        assertArrayEquals(p, packet.payload);
        assertEquals(7, packet.status);
        assertEquals(0x0A40, packet.controlFlags);
        assertArrayEquals(new byte[]{0x31, 0x32}, packet.optionalData);
        assertEquals(0x33, packet.optionalByte);
        assertArrayEquals(new byte[]{0x41, 0x42, 0x43, 0x44}, packet.accountId);
        assertArrayEquals(new byte[]{0x51, 0, 0, 0x54}, packet.extraData);

        // without the QUICK_SHARE bit the advert is refused
        p[3] = 0;
        try {
            parseLegacy(single(p));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void legacyCommandAndTheOtherLegacyKinds() {
        Packet command = parseLegacy(single(commandPayload(9)));
        assertSame(DiscoverySessionManager.COMMAND, command.platform);
        assertEquals(3, command.mode);
        assertEquals(9, command.commandId);
        assertArrayEquals(new byte[]{13, 14, 15, 16, 17, 18, 19, 20}, command.commandData);
        assertArrayEquals(new byte[]{21, 22, 23}, command.commandExtra);

        // the top three bits of the packet info are reserved
        byte[] bad = commandPayload(9);
        bad[0] |= 0x20;
        try {
            parseLegacy(single(bad));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // a paged response (info bits 0x01|0x10|0x20): head and tail join into the response data
        byte[] r = new byte[24];
        r[1] = 19;
        r[2] = 0x31;
        System.arraycopy(DEVICE_ID, 0, r, 3, 6);
        r[9] = 1;
        r[10] = 2;
        r[11] = 0x0B;
        r[14] = 0x0E;
        r[15] = 0x0F;
        r[19] = 0x13;
        r[20] = 0x14;
        r[23] = 0x17;
        Packet response = parseLegacy(single(r));
        assertSame(DiscoverySessionManager.RESPONSE_0x13, response.platform);
        assertEquals("212223242526", response.sourceAddress);
        assertArrayEquals(new byte[]{0x0F, 0, 0, 0}, response.accountId);
        assertEquals(0x13, response.responseByte);
        assertArrayEquals(new byte[]{0x14, 0, 0, 0x17, 0x0B, 0, 0, 0x0E}, response.responseData);
        r[2] = 0x30;
        try {
            parseLegacy(single(r));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // no manufacturer data: service data and a name make a GATT presence packet
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad(out, 0x16, new byte[]{0x01, 0x02, 0x61, 0x62, 0x63, 0x64});
        ad(out, 0x09, "Phone".getBytes());
        Packet presence = parseLegacy(out.toByteArray());
        assertSame(DiscoverySessionManager.GATT_PRESENCE, presence.platform);
        assertEquals("000061626364", presence.sourceAddress);
        assertEquals("Phone", presence.priority.text);
    }

    @Test
    public void simpleAdvertsKeepTheLowDeviceIdBytesAndTheirKindsFields() {
        // simple response (info 0x10, service 1): device type, sub type and hash
        byte[] s = new byte[16];
        s[0] = 0x10;
        s[1] = 1;
        System.arraycopy(DEVICE_ID, 2, s, 3, 4);
        s[7] = 0x04;
        s[9] = 6;
        s[10] = 0x2C;
        s[11] = 3;
        s[12] = 0x71;
        s[15] = 0x74;
        Packet response = parseLegacy(single(s));
        assertSame(DiscoverySessionManager.SIMPLE_RESPONSE_0x01, response.platform);
        assertEquals("000023242526", response.sourceAddress);
        assertEquals(6, response.status);
        assertEquals(0x0400, response.controlFlags);
        assertEquals(0x2C, response.deviceType);
        assertEquals(3, response.subType);
        assertArrayEquals(new byte[]{0x71, 0, 0, 0x74}, response.hashData);

        // simple command (0x12) below id 40 in the short form; a status with its low bits set
        // takes the two high device-id bytes from the end
        byte[] c = new byte[25];
        c[0] = 0x12;
        c[1] = 1;
        System.arraycopy(DEVICE_ID, 2, c, 3, 4);
        c[9] = 1;
        c[10] = 20;
        c[19] = 0x19;
        c[22] = 1;
        c[23] = 0x21;
        c[24] = 0x22;
        Packet command = parseLegacy(single(c));
        assertSame(DiscoverySessionManager.SIMPLE_COMMAND_0x01, command.platform);
        assertEquals(20, command.commandId);
        assertEquals(1, command.status);
        assertEquals("212223242526", command.sourceAddress);
        assertEquals(11, command.commandData.length);
        assertArrayEquals(new byte[]{0x19, 0, 0}, command.commandExtra);
        c[10] = 75;
        assertNull(parseLegacy(single(c)));

        // simple identity (0x10, service 19): account id and the identity entries
        byte[] i = new byte[22];
        i[0] = 0x10;
        i[1] = 19;
        System.arraycopy(DEVICE_ID, 2, i, 3, 4);
        i[12] = 0x41;
        i[16] = 0x61;
        i[21] = 0x66;
        Packet identity = parseLegacy(single(i));
        assertSame(DiscoverySessionManager.SIMPLE_IDENTITY_0x13, identity.platform);
        assertArrayEquals(new byte[]{0x41, 0, 0, 0}, identity.accountId);
        assertArrayEquals(new byte[]{0x61, 0, 0, 0, 0, 0x66}, identity.responseData);
    }

    @Test
    public void extendedResponseFixedFieldsAndLtvElements() {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(0x00);
        m.write(19);
        m.write(0);
        m.write(0);
        m.write(DEVICE_ID, 0, 6);
        m.write(4);
        m.write(0x12);
        m.write(0x34);
        m.write(0x0C);
        m.write(0x02);
        m.write(0x55);
        m.write(new byte[]{1, 2, 3, 4}, 0, 4);
        // LTV: PSM (tag 3), identity response (tag 18), device name (tag 17), an unknown tag
        m.write(new byte[]{3, 3, 0x00, (byte) 0x81}, 0, 4);
        m.write(new byte[]{4, 18, 'T', 'a', 'b'}, 0, 5);
        m.write(new byte[]{3, 17, 'N', 'm'}, 0, 4);
        m.write(new byte[]{2, 9, 1}, 0, 3);
        byte[] data = m.toByteArray();

        Packet packet = CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, false, true, -50, new byte[0], data));
        assertSame(DiscoverySessionManager.EXT_RESPONSE, packet.platform);
        assertEquals("212223242526", packet.sourceAddress);
        assertEquals(4, packet.status);
        assertEquals(0x1234, packet.controlFlags);
        assertEquals(0x0C, packet.deviceType);
        assertEquals(0x02, packet.subType);
        assertEquals(0x55, packet.responseByte);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, packet.hashData);
        assertEquals(0x81, packet.psm);
        assertEquals("Tab", packet.priority.text);
        assertArrayEquals(new byte[]{'N', 'm'}, packet.deviceName);
    }

    @Test
    public void extendedCommandCarriesItsParameterOnlyInTheExtendedRange() {
        byte[] c = new byte[21];
        c[0] = 0x02;
        c[1] = 1;
        System.arraycopy(DEVICE_ID, 0, c, 4, 6);
        c[10] = 1;
        c[11] = 72;
        c[12] = 2;
        c[13] = 0x0D;
        c[16] = 0x09;
        c[17] = 3;
        c[18] = 0x61;
        c[19] = 0x62;
        c[20] = 0x63;
        Packet packet = CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, false, true, -50, new byte[0], c));
        assertSame(DiscoverySessionManager.EXT_COMMAND, packet.platform);
        assertEquals(72, packet.commandId);
        assertEquals(2, packet.mode);
        assertArrayEquals(new byte[]{0x0D, 0, 0}, packet.commandExtra);
        assertArrayEquals(new byte[]{0x09, 3, 0x61, 0x62, 0x63}, packet.commandData);

        // a parameter longer than the data is refused; a command id outside 71..79 is ignored
        c[17] = 4;
        try {
            CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, false, true, -50, new byte[0], c));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        c[17] = 3;
        c[11] = 70;
        assertNull(CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, false, true, -50, new byte[0], c)));
        assertNull(CryptoUtils.parseAdvertisement(ScanResultData.EMPTY));
    }

    @Test
    public void scanFiltersLetThroughTheAdvertsTheParserReads() {
        ScanResult command = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(single(commandPayload(9))), -40, 1_000_000L);
        Packet packet = CryptoUtils.parseAdvertisement(ScanResultData.fromScanResult(command));
        assertSame(PacketType.COMMAND, packet.platform);

        ScanFilter commandFilter = ScanFilterSet.COMMAND_ONLY.buildFilters().get(0);
        assertTrue(commandFilter.matches(command));
        ScanFilter requestFilter = ScanFilterSet.REQUEST_ONLY.buildFilters().get(0);
        assertTrue(!requestFilter.matches(command));
        for (ScanFilter filter : ScanFilterSet.ALL.buildFilters()) {
            assertEquals(0x75, filter.getManufacturerId());
        }
        assertTrue(ScanFilterSet.ALL.buildFilters().get(0).matches(command));
        assertTrue(ScanFilterSet.NONE.buildFilters().isEmpty());
    }
}
