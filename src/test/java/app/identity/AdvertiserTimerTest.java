package app.identity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.AppConfig;
import app.netutil.NetworkUtil;
import app.transport.PacketChannel;
import bluetooth.AdvertisePacket;
import bluetooth.CommandKey;

/** An advert's timer ends its advertising time: the advertiser's completion runs on the discovery thread. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserTimerTest {

    /** A responder channel (built on the container, as IdentityPacketContext's channelKey) runs the packet's completion once its time is over. */
    @Test
    public void aSentPacketsCompletionRunsAfterItsAdvertisingTime() throws Exception {
        NetworkUtil.instance = null;
        PacketChannel channel = new PacketChannel("RESP", NetworkUtil.getInstance(RuntimeEnvironment.getApplication()));
        CommandKey key = new CommandKey(null, new byte[] {1, 2, 3}, null, new AppConfig(100L, TimeUnit.MILLISECONDS));
        AtomicInteger completions = new AtomicInteger();
        channel.send(new AdvertisePacket(key, 100), 0, completions::incrementAndGet);
        for (int i = 0; i < 150 && completions.get() == 0; i++) {
            Thread.sleep(20);
        }
        channel.close();
        assertTrue(completions.get() > 0);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains("cannot be cast")));
    }
}
