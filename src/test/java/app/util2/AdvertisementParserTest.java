/*
 * Tests the BLE advertisement parser CryptoUtils.parseAdvertisement on hand-made legacy scan
 * records and extended data, the ScanFilterSet filters, and the round trip from PacketBuilder and
 * PacketFactory output back through the parser. payload places a six-byte id and chosen bytes into
 * a zeroed array. record wraps that array in a flags structure and one manufacturer-data structure
 * per segment. The two legacy and one extended helpers hand the bytes to the parser as a
 * ScanResultData. COMMAND is shared, so tests clone it before changing bytes. One test changes the
 * static REQUEST_FROM_MDE_DEVICE_ONLY set and clears its fields again at its end.
 */
package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.identity.PacketFactory;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import bluetooth.CommandKey;
import bluetooth.DiscoverySessionManager;
import bluetooth.Packet;
import bluetooth.PacketBuilder;
import bluetooth.PacketType;
import bluetooth.ScanFilterSet;
import bluetooth.ScanResultData;
import radio.RadioHolder;

/** The BLE advert parser (legacy records, extended data with LTV elements) and the scan filters. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementParserTest {
    /**
     * Reported address of every scan result; the parsed sourceAddress instead comes from payload
     * bytes, as the assertions show.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** A payload of the given length with the device id 21..26 at idAt and the (index, value) pairs set. */
    public static byte[] payload(int length, int idAt, int... pairs) {
        // Java zeroes the array, so bytes not named by the id or the pairs stay 0.
        byte[] p = new byte[length];
        // An idAt of -1 writes no id; with idAt 4 the bytes 0x21..0x26 land at indexes 4..9.
        for (int i = 0; i < 6 && idAt >= 0; i++) {
            p[idAt + i] = (byte) (0x21 + i);
        }
        // Pairs are applied after the id, so a pair can overwrite an id byte; an odd count of pair
        // values throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            p[pairs[i]] = (byte) pairs[i + 1];
        }
        return p;
    }

    /** A legacy scan record: flags, then the payload as manufacturer data, split at the given points. */
    public static byte[] record(byte[] payload, int... cuts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flags structure: length 2, AD type 0x01, value 6.
        out.write(new byte[]{2, 1, 6}, 0, 3);
        // Cuts must ascend and lie within the payload; record(p, 15) on 22 bytes gives segments
        // 0..15 and 15..22.
        int from = 0;
        for (int i = 0; i <= cuts.length; i++) {
            int to = i < cuts.length ? cuts[i] : payload.length;
            // The length byte counts the 0xFF type and the two fixed bytes plus the segment: a
            // 15-byte segment gives 18.
            out.write(to - from + 3);
            out.write(new byte[]{(byte) 0xFF, 0x75, 0}, 0, 3);
            out.write(payload, from, to - from);
            from = to;
        }
        return out.toByteArray();
    }

    public static Packet legacy(byte[] record) {
        // Passes the record as scan-record bytes and null as extended data.
        return CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, true, true, -60, record, null));
    }

    static Packet extended(byte[] data) {
        // Passes an empty scan record with the bytes as extended data.
        return CryptoUtils.parseAdvertisement(new ScanResultData(ADDRESS, false, true, -60, new byte[0], data));
    }

    /**
     * The parser refuses a legacy record by throwing IllegalArgumentException; the AssertionError
     * from fail() is not caught, so a record that parses fails the test.
     */
    static void refused(byte[] record) {
        try {
            legacy(record);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Full command: info 0x02, service 1, control flag 0x40, mode 3, command id 9. */
    static final byte[] COMMAND = payload(24, 4, 0, 2, 1, 1, 3, 0x40, 11, 3, 12, 9, 13, 13, 20, 20, 21, 21, 23, 23);

    @Test
    public void fullRequestJoinedFromAdvertAndScanResponseAndFullCommand() {
        // control flags 0x0A40: QUICK_SHARE, optional data and optional byte
        byte[] p = payload(22, 4, 0, 1, 1, 1, 2, 0x0A, 3, 0x40, 10, 7, 11, 0x31, 13, 0x33, 14, 0x41, 17, 0x44, 18, 0x51, 21, 0x54);
        // The cut at 15 yields two manufacturer structures, like an advert and its scan response;
        // payload equal to p shows the parser joins them.
        Packet request = legacy(record(p, 15));
        assertSame(DiscoverySessionManager.REQUEST_0x01, request.platform);
        // The id at 4..9 gives "212223242526", not the scan result's address.
        assertEquals("212223242526", request.sourceAddress);
        assertArrayEquals(p, request.payload);
        // Bytes 2 and 3 (0x0A, 0x40) give controlFlags 0x0A40; byte 10 gives status 7.
        assertEquals(7, request.status);
        assertEquals(0x0A40, request.controlFlags);
        // Byte ranges as read: optionalData 11..12, optionalByte 13, accountId 14..17, extraData
        // 18..21, zeros where no pair was set.
        assertArrayEquals(new byte[]{0x31, 0}, request.optionalData);
        assertEquals(0x33, request.optionalByte);
        assertArrayEquals(new byte[]{0x41, 0, 0, 0x44}, request.accountId);
        assertArrayEquals(new byte[]{0x51, 0, 0, 0x54}, request.extraData);
        // Dropping 0x40 from byte 3 turns the flags into 0x0A00, and the same record is then
        // refused.
        p[3] = 0;
        refused(record(p));

        // COMMAND as parsed: mode at byte 11, commandId at 12, commandData 13..20, commandExtra
        // 21..23.
        Packet command = legacy(record(COMMAND));
        assertSame(DiscoverySessionManager.COMMAND, command.platform);
        assertEquals(3, command.mode);
        assertEquals(9, command.commandId);
        assertArrayEquals(new byte[]{13, 0, 0, 0, 0, 0, 0, 20}, command.commandData);
        assertArrayEquals(new byte[]{21, 0, 23}, command.commandExtra);
        // the top three bits of the packet info are reserved
        byte[] bad = COMMAND.clone();
        // Byte 0 becomes 0x22; the clone leaves the shared COMMAND untouched.
        bad[0] |= 0x20;
        refused(record(bad));
    }

    @Test
    public void responseKinds() {
        // paged response (info 0x31): head and tail join into the response data
        byte[] r = payload(24, 3, 1, 19, 2, 0x31, 11, 0x0B, 14, 0x0E, 15, 0x0F, 19, 0x13, 20, 0x14, 23, 0x17);
        // Id at 3..8; byte 1 (19) gives capabilities 0x13; responseData is bytes 20..23 followed
        // by bytes 11..14.
        Packet response = legacy(record(r));
        assertSame(DiscoverySessionManager.RESPONSE_0x13, response.platform);
        assertEquals("212223242526", response.sourceAddress);
        assertEquals(0x13, response.capabilities);
        assertArrayEquals(new byte[]{0x14, 0, 0, 0x17, 0x0B, 0, 0, 0x0E}, response.responseData);

        // simple response (info 0x10, service 1): the low four device-id bytes at 3..6
        Packet simple = legacy(record(payload(16, -1, 0, 0x10, 1, 1, 3, 0x23, 6, 0x26, 7, 4, 9, 6, 10, 0x2C, 11, 3, 12, 0x71, 15, 0x74)));
        assertSame(DiscoverySessionManager.SIMPLE_RESPONSE_0x01, simple.platform);
        // No id is written; bytes 3..6 (0x23, 0, 0, 0x26) are padded with two zero bytes. Bytes
        // 7..8 give flags 0x0400, byte 10 the device type, and bytes 12..15 the hash.
        assertEquals("000023000026", simple.sourceAddress);
        assertEquals(0x0400, simple.controlFlags);
        assertEquals(0x2C, simple.deviceType);
        assertArrayEquals(new byte[]{0x71, 0, 0, 0x74}, simple.hashData);

        // no manufacturer data: service data and a name make a GATT presence packet
        Packet presence = legacy(new byte[]{7, 0x16, 1, 2, 0x61, 0x62, 0x63, 0x64, 3, 0x09, 'P', 'h'});
        assertSame(DiscoverySessionManager.GATT_PRESENCE, presence.platform);
        assertEquals("000061626364", presence.sourceAddress);
        assertEquals("Ph", presence.priority.text);
    }

    @Test
    public void extendedResponseLtvElementsAndExtendedCommand() {
        // Byte 15 gives capabilities 0x55 and bytes 16..19 the hash data; the LTV elements start
        // at byte 20.
        byte[] fixed = payload(20, 4, 1, 19, 10, 4, 11, 0x12, 12, 0x34, 13, 0x0C, 15, 0x55, 16, 1, 19, 4);
        // LTV: PSM (tag 3), identity response entries (tag 18), device name (tag 17), an unknown tag
        byte[] ltv = {3, 3, 0x00, (byte) 0x81, 4, 18, 'T', 'a', 'b', 3, 17, 'N', 'm', 2, 9, 1};
        byte[] data = new byte[fixed.length + ltv.length];
        System.arraycopy(fixed, 0, data, 0, 20);
        System.arraycopy(ltv, 0, data, 20, ltv.length);
        Packet response = extended(data);
        assertSame(DiscoverySessionManager.EXT_RESPONSE, response.platform);
        assertEquals("212223242526", response.sourceAddress);
        assertEquals(0x55, response.capabilities);
        assertArrayEquals(new byte[]{1, 0, 0, 4}, response.hashData);
        assertEquals(0x81, response.psm);
        assertArrayEquals(new byte[]{'T', 'a', 'b'}, response.responseData);
        assertEquals("Nm", response.priority.text);

        // Byte 11 holds 72; commandData is bytes 16..20.
        byte[] c = payload(21, 4, 0, 2, 1, 1, 11, 72, 12, 2, 13, 0x0D, 16, 9, 17, 3, 18, 0x61, 20, 0x63);
        Packet command = extended(c);
        assertSame(DiscoverySessionManager.EXT_COMMAND, command.platform);
        assertEquals(72, command.mode); // byte 11: the command type
        assertArrayEquals(new byte[]{9, 3, 0x61, 0, 0x63}, command.commandData);
        // With 70 at byte 11 the extended parser returns null instead of throwing, as it does for
        // the empty result.
        c[11] = 70;
        assertNull(extended(c));
        assertNull(CryptoUtils.parseAdvertisement(ScanResultData.EMPTY));
    }

    @Test
    public void scanFiltersLetThroughTheAdvertsTheParserReads() {
        // Built through the platform's ScanRecord.parseFromBytes, so the filters see the same
        // record the parser reads.
        ScanResult command = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(record(COMMAND)), -40, 1_000_000L);
        assertSame(DiscoverySessionManager.COMMAND, CryptoUtils.parseAdvertisement(ScanResultData.fromScanResult(command)).platform);
        assertTrue(ScanFilterSet.COMMAND_ONLY.buildFilters().get(0).matches(command));
        assertFalse(ScanFilterSet.REQUEST_ONLY.buildFilters().get(0).matches(command));
        assertTrue(ScanFilterSet.ALL.buildFilters().get(0).matches(command));
        // NONE builds no filters at all, unlike the others, which build at least one.
        assertTrue(ScanFilterSet.NONE.buildFilters().isEmpty());
    }

    // ---- what the program builds (PacketBuilder, PacketFactory) parses back

    private static final byte[] ID = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26};

    /** A built legacy advert as a scanner sees it: the advert, then the scan response. */
    static Packet legacy(CommandKey key) {
        // With a scan response, both parts are joined and cut at the advert's length, so record
        // emits one manufacturer structure per part.
        byte[] both = key.first;
        if (key.second != null) {
            both = java.util.Arrays.copyOf(key.first, key.first.length + key.second.length);
            System.arraycopy(key.second, 0, both, key.first.length, key.second.length);
            return legacy(record(both, key.first.length));
        }
        return legacy(record(both));
    }

    @Test
    public void builtIdentityAndResponsesParseBack() {
        // as IdentityResponder fills them
        PacketBuilder identity = new PacketBuilder(PacketType.IDENTITY);
        identity.flags = (byte) 0x81;
        identity.deviceId = ID;
        identity.statusByte = 1;
        identity.identityData = new byte[]{0x25, 0x26, 3, 0x15, 0x16, 4};
        Packet p = legacy(identity.build().key);
        // The identity parses as a simple identity whose address is the last four id bytes
        // (0x23..0x26) after two zero bytes.
        assertSame(DiscoverySessionManager.SIMPLE_IDENTITY_0x13, p.platform);
        assertEquals("000023242526", p.sourceAddress);
        assertArrayEquals(identity.identityData, p.responseData);

        PacketBuilder response = new PacketBuilder(PacketType.RESPONSE);
        response.deviceId = ID;
        response.statusBits = 0x0402;
        response.deviceType = 0x71;
        response.pageData = new byte[]{7, 8, 9};
        response.checksum = 0x1234;
        // The trailing NUL bytes do not reach the parsed name "Phone".
        response.responseCode = "Phone\0\0\0".getBytes();
        response.address = ID;
        p = legacy(response.build().key);
        assertSame(DiscoverySessionManager.LEGACY_RESPONSE_0x13, p.platform);
        assertEquals("212223242526", p.sourceAddress);
        // statusBits 0x0402 come back as flags 0x0502.
        assertEquals(0x0502, p.controlFlags);
        assertEquals(0x71, p.deviceType);
        assertEquals("Phone", p.priority.text);

        PacketBuilder ext = new PacketBuilder(PacketType.EXT_RESPONSE);
        ext.flags = (byte) 0x81;
        ext.deviceId = ID;
        ext.statusByte = 2;
        ext.statusBits = 0x0400;
        ext.deviceType = 0x71;
        ext.capabilities = 0x15;
        ext.pageData = new byte[]{7, 8, 9};
        ext.address = new byte[]{1, 2, 3, 4, 5, 6};
        ext.responseCode = "Tab".getBytes();
        ext.identityData = new byte[]{0x25, 0x26, 3};
        CommandKey key = ext.build().key;
        // No scan response: the extended response fits in one advert.
        assertNull(key.second);
        p = extended(key.first);
        assertSame(DiscoverySessionManager.EXT_RESPONSE, p.platform);
        assertEquals("212223242526", p.sourceAddress);
        assertEquals(2, p.status);
        assertEquals(0x0400, p.controlFlags);
        assertEquals(0x71, p.deviceType);
        assertEquals(0x15, p.capabilities);
        assertArrayEquals(ext.identityData, p.responseData);
        // The three page bytes come back padded to four.
        assertArrayEquals(new byte[]{7, 8, 9, 0}, p.hashData);
        assertArrayEquals(ext.address, p.validated);
        assertEquals("Tab", p.priority.text);
    }

    @Test
    public void builtCommandsParseBackForTheDispatcher() {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        RadioHolder radio = new RadioHolder();
        LocalDevice local = new LocalDevice();
        local.idFirst = ID;
        // The extended command's sourceAddress comes from this account value, not from idFirst.
        local.accountFirst = new byte[]{0x31, 0x32, 0x33, 0x34, 0x35, 0x36};
        radio.localDevice = local;
        PacketFactory factory = new PacketFactory(container, radio);
        byte[] target = {0x44, 0x55, 0x66};
        // as ActionCommandCommunicator.sendCommand calls it: id, type, data, target
        Packet command = legacy(factory.buildPacket(33, 7, new byte[]{1, 2, 3}, target, false));
        assertSame(DiscoverySessionManager.COMMAND, command.platform);
        assertEquals(33, command.commandId);
        assertEquals(7, command.mode);
        // Command data is padded with zeros to eight bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 0, 0, 0, 0, 0}, command.commandData);
        assertArrayEquals(target, command.commandExtra);

        // agreed (ECDH) commands and 0x06 go out as simple commands: data and target by type range
        Packet simple = legacy(factory.buildPacket(34, 6, new byte[]{1, 2}, target, true));
        assertSame(DiscoverySessionManager.SIMPLE_COMMAND_0x01, simple.platform);
        assertEquals(34, simple.commandId);
        assertEquals(6, simple.mode);
        assertArrayEquals(new byte[]{1, 2, 0, 0, 0, 0, 0, 0}, simple.commandData);
        assertArrayEquals(target, simple.commandExtra);
        // Type 61 without a target pads its data to eleven bytes.
        Packet broadcast = legacy(factory.buildPacket(35, 61, new byte[]{0x0A, 0x0B, 0x0C}, null, true));
        assertEquals(61, broadcast.mode);
        assertArrayEquals(java.util.Arrays.copyOf(new byte[]{0x0A, 0x0B, 0x0C}, 11), broadcast.commandData);

        // types 71..79 go out extended; a negative sequence sets the scrambled flag
        factory.sequence = (short) 0x8005;
        CommandKey key = factory.buildPacket(0x1A5, 71, new byte[]{0x12, 9, 8, 7}, target, false);
        assertSame(DiscoverySessionManager.EXT_COMMAND, key.platform);
        Packet ext = extended(key.first);
        assertSame(DiscoverySessionManager.EXT_COMMAND, ext.platform);
        assertEquals((short) 0x8005, ext.extFlags);
        assertEquals("313233343536", ext.sourceAddress);
        assertEquals(71, ext.mode);
        // Only the low byte of the id 0x1A5 is carried.
        assertEquals((byte) 0xA5, ext.commandId);
        // The data comes back with 3 inserted after its first byte, ahead of the other three
        // bytes.
        assertArrayEquals(new byte[]{0x12, 3, 9, 8, 7}, ext.commandData);
        assertArrayEquals(target, ext.commandExtra);
        // an LTV message cut into fragments (as BleExtAdvChannelClient sends it) is joined back whole
        byte[] message = payload(45, 0, 44, 0x7F);
        java.util.ArrayList<byte[]> chunks = app.bytes.ByteArrayUtils.split(message, 20);
        // The first byte is 0x21, so the argument is 1.
        app.ble.Assembler assembler = new app.ble.Assembler(chunks.get(0)[0] & 15);
        // Feeding the fragments in reverse still reassembles the message whole, so the assembler
        // does not depend on arrival order.
        for (int i = chunks.size() - 1; i >= 0; i--) {
            assembler.put(extended(factory.buildPacket(5, 71, chunks.get(i), target, false).first).commandData);
        }
        assertEquals(3, assembler.count);
        assertArrayEquals(message, app.bytes.ByteArrayUtils.assemble(assembler));
    }

    @Test
    public void accountFiltersMatchWhereRequestsCarryTheAccountId() {
        byte[] account = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36};
        // This static set is changed in place; the last two lines clear its filters and macFilter
        // so other tests that build it don't see the account filter.
        ScanFilterSet set = ScanFilterSet.REQUEST_FROM_MDE_DEVICE_ONLY;
        set.filters.clear();
        set.macFilter = account;
        set.nameFilter = null;
        java.util.List<android.bluetooth.le.ScanFilter> filters = set.buildFilters();
        // Both requests hold the account's last four bytes: the full request at 14..17 behind an
        // id at 4..9, the simple one (info 0x11) at 12..15.
        byte[] full = payload(22, 4, 0, 1, 1, 1, 3, 0x40, 14, 0x33, 15, 0x34, 16, 0x35, 17, 0x36);
        byte[] simple = payload(22, -1, 0, 0x11, 1, 1, 12, 0x33, 13, 0x34, 14, 0x35, 15, 0x36);
        for (byte[] request : new byte[][]{full, simple}) {
            assertArrayEquals(new byte[]{0x33, 0x34, 0x35, 0x36}, legacy(record(request)).accountId);
        }
        // The assertions show filter 0 matches the full request and filter 1 the simple one.
        assertTrue(filters.get(0).matches(scan(full)));
        assertTrue(filters.get(1).matches(scan(simple)));
        // Clearing one account byte makes filter 0 reject the full request, so it compares those
        // bytes.
        full[17] = 0;
        assertFalse(filters.get(0).matches(scan(full)));
        set.filters.clear();
        set.macFilter = null;
    }

    /**
     * Wraps the payload with record and the platform parser, so the filters match a real
     * ScanRecord.
     */
    private static ScanResult scan(byte[] payload) {
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(record(payload)), -40, 1_000_000L);
    }
}
