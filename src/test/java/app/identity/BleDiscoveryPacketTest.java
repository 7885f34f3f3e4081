package app.identity;

import static app.auth2.LtvAuthMessageTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.LocalDeviceRepository;
import app.factory.ComponentFactory;
import app.mde.device.DeviceIdentity;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import app.task.Task;
import app.util2.AdvertisementParserTest;
import bluetooth.DiscoverySessionManager;
import bluetooth.Packet;
import scan.BleScanResult;

/**
 * Parsed adverts reaching the discovery repository: responses update the per-address record,
 * identity adverts are matched against the local identity entries.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDiscoveryPacketTest {
    private BleDiscoveryRepository repository;
    private DiscoveryCallbacks callbacks;

    @Before
    public void setUp() {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        repository = new BleDiscoveryRepository(container, new ComponentFactory(container));
        callbacks = new DiscoveryCallbacks(repository, 5);
    }

    private static Packet parse(byte[] payload) {
        return AdvertisementParserTest.legacy(AdvertisementParserTest.record(payload));
    }

    @Test
    public void legacyResponseNameAndStatusReachTheDeviceRecordOnce() throws Exception {
        // valid response info with control flag 0x400; the name follows the advert, in the scan response
        byte[] p = new byte[24];
        p[1] = 19;
        p[2] = 0x05;
        p[4] = 0x21;
        p[10] = (byte) 0x85;
        p[21] = 0x2C;
        p[22] = 'A';
        p[23] = 'b';
        Packet packet = parse(p);
        assertSame(DiscoverySessionManager.LEGACY_RESPONSE_0x13, packet.platform);
        assertTrue(callbacks.test(packet));

        BleScanResult record = (BleScanResult) await((Task) callbacks.apply(packet));
        assertSame(record, repository.discoveredDevices.get(packet.sourceAddress));
        assertEquals("Ab", record.serviceInfo.text);
        assertEquals(5, record.statusLevel);
        assertEquals(-60, record.length);
        // the same advert again changes nothing and is not reported
        assertSame(BleScanResult.EMPTY, await((Task) callbacks.apply(parse(p))));

        // a simple response passes the filter only with control flag 0x400 (or with logging)
        byte[] s = new byte[16];
        s[0] = 0x10;
        s[1] = 1;
        s[10] = 0x2C;
        Packet simple = parse(s);
        assertSame(DiscoverySessionManager.SIMPLE_RESPONSE_0x01, simple.platform);
        assertEquals(repository.loggingEnabled, callbacks.test(simple));
        s[7] = 0x04;
        assertTrue(callbacks.test(parse(s)));
    }

    /** The local identity sources are zipped into one LocalDevice, which becomes the shared one. */
    @Test
    public void localDeviceIsBuiltFromItsZippedSources() throws Exception {
        LocalDeviceRepository devices = (LocalDeviceRepository) repository.identityConfig;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:11:22:33:44:55");
        Object device = await(devices.observeDevices());
        assertTrue(String.valueOf(device), device instanceof LocalDevice);
        assertArrayEquals(((LocalDevice) device).idFirst, ((LocalDevice) devices.cacheLock).idFirst);
    }

    @Test
    public void identityAdvertIsIgnoredUnlessAnEntryAddressesThisDevice() throws Exception {
        ((LocalDeviceRepository) repository.identityConfig).lastResponses = new byte[]{0x11, 0x0A, 0x0B};
        byte[] i = new byte[22];
        i[0] = 0x10;
        i[1] = 19;
        i[16] = 0x0C;
        i[17] = 0x0B;
        i[19] = 0x0A;
        i[20] = 0x0C;
        Packet identity = parse(i);
        assertSame(DiscoverySessionManager.SIMPLE_IDENTITY_0x13, identity.platform);
        assertTrue(callbacks.test(identity));
        assertSame(DeviceIdentity.EMPTY, await(repository.handleIdentityPacket(identity)));

        // the second three-byte entry names this device's last two identity bytes
        i[20] = 0x0B;
        i[21] = 0x01;
        Object matched = await(repository.handleIdentityPacket(parse(i)));
        assertTrue(String.valueOf(matched), matched instanceof DeviceIdentity);
        assertTrue(matched != DeviceIdentity.EMPTY);
    }
}
