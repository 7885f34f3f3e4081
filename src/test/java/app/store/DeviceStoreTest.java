/*
 * Sweeps the 2.4, 5 and 6 GHz bands in 5 MHz steps and checks DeviceStore.toChannel against
 * ScanResult.convertFrequencyMhzToChannelIfSupported wherever the platform reports a positive
 * channel, then pins a few edge frequencies.
 */
package app.store;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The frequency to channel rule the connection steps use, against the platform's own. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    @Test
    public void channelsMatchThePlatformOnEveryBand() {
        int[][] bands = {{2412, 2484}, {5160, 5885}, {5955, 7115}};
        // Counts only the steps the platform maps to a channel.
        int compared = 0;
        for (int[] band : bands) {
            for (int f = band[0]; f <= band[1]; f += 5) {
                int expected = ScanResult.convertFrequencyMhzToChannelIfSupported(f);
                if (expected > 0) {
                    assertEquals("frequency " + f, expected, DeviceStore.toChannel(f));
                    compared++;
                }
            }
        }
        // Pins the number of comparisons, so the loop cannot pass by comparing nothing.
        assertEquals(394, compared);
        // 2484 MHz lies off the 5 MHz spacing of the lower channels yet maps to 14; 5935 MHz maps
        // to 2; 0 and 60480 MHz lie outside the swept bands and give 0.
        assertEquals(14, DeviceStore.toChannel(2484));
        assertEquals(2, DeviceStore.toChannel(5935));
        assertEquals(0, DeviceStore.toChannel(0));
        assertEquals(0, DeviceStore.toChannel(60480));
    }

}
