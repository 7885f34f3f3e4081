/*
 * Starts the real connection service under Robolectric, takes its auth receiver's server 2, and
 * talks to it over a loopback TCP socket. The test writes one serialized ServerMessage carrying an
 * identify request for the pre-shared-key auth from a peer that has no stored key, reads a single
 * chunk back, and parses it as a CommandResponse that must echo the request id and report failure.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.channel.ServerChannel;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfo3;
import app.device.proto.DeviceInfoBuilder;
import app.device.proto.DeviceInfoBuilder3;
import app.device.proto.PairingDetails;
import app.device.proto.PairingDetailsBuilder;
import app.device.proto.ServerMessage;
import app.netutil.NetworkUtil;

import com.google.protobuf.l_2;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import viewmodel.ConnectionViewModelProvider;

/**
 * A request that fails on an auth server is answered on the channel it came in on with the
 * protocol's error response.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthServerErrorReplyTest {
    @Before
    public void resetProcessState() {
        // Both singletons are cleared so the service builds its connection state afresh instead of
        // reusing one left by another test.
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
    }

    @Test
    public void aPreSharedKeyRequestWithoutAKeyGetsAnErrorResponseOverTcp() throws Exception {
        DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).create().get();
        AuthReceiver receiver = (AuthReceiver) service.connectionManager.settings.serverRegistry;
        ServerChannel tcp = receiver.getServer(2);
        // The server must accept the handler before the socket can connect to its port.
        assertTrue(tcp.start(receiver.connectionHandler));
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), tcp.getPort())) {
            // A five-second read timeout makes a missing reply fail the test instead of blocking
            // it.
            socket.setSoTimeout(5000);
            // The message is written as its raw serialized bytes, with no length or framing around
            // it.
            socket.getOutputStream().write(sharedKeyIdentify(7).toByteArray());
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            // The reply is expected whole in one read of at most 4096 bytes; only the count bytes
            // read are parsed.
            int count = in.read(buffer);
            assertTrue("no reply", count > 0);
            CommandResponse reply = CommandResponse.parseFrom(Arrays.copyOf(buffer, count));
            // The request id 7 sent in the identify must come back on the error response.
            assertEquals(7, reply.getRequestId());
            assertFalse(reply.getIsSuccessful());
        } finally {
            // Closing in finally releases the server even when an assertion or the socket fails.
            receiver.close();
        }
    }

    /** An identify request for the pre-shared-key auth (request type 1) from a peer with no stored key. */
    private static ServerMessage sharedKeyIdentify(int requestId) {
        // Innermost part first: pairing details with command id 300 and the name "phone".
        PairingDetailsBuilder details = PairingDetails.newBuilder();
        details.c();
        PairingDetails.setCmdId((PairingDetails) details.K, 300);
        details.c();
        PairingDetails.setDeviceName((PairingDetails) details.K, l_2.l("phone"));
        // The identify carries a three-byte device id and the pairing details built above.
        DeviceInfoBuilder identify = DeviceInfo3.newBuilder();
        identify.c();
        DeviceInfo3.setDeviceId((DeviceInfo3) identify.K, l_2.k(new byte[]{1, 2, 3}, 0, 3));
        identify.c();
        DeviceInfo3.setSharedKeyDevice((DeviceInfo3) identify.K, (PairingDetails) details.a());
        // The outer message sets the request id the reply must echo, then wraps the identify.
        DeviceInfoBuilder3 builder = ServerMessage.newBuilder();
        builder.c();
        ServerMessage.setRequestId((ServerMessage) builder.K, requestId);
        builder.c();
        ServerMessage.setWhatIdentify((ServerMessage) builder.K, (DeviceInfo3) identify.a());
        return (ServerMessage) builder.a();
    }
}
