/*
 * Checks that ServerMessage and the messages nested in it survive protobuf serialization.
 * identifyRequest builds a three-level message: PairingDetails inside DeviceInfo3 inside
 * ServerMessage, with scalars, a map entry and the identify case set. One test parses it back and
 * compares every field and has-flag. Another checks the exact bytes for two scalar fields. A third
 * cuts the encoding short and expects the parser to reject it.
 */
package app.device.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.l_2;

import org.junit.Test;

import java.util.Arrays;

/**
 * The messages exchanged with a peer go through the protobuf wire format and come back unchanged.
 */
public class ServerMessageTest {

    /**
     * Pairing details get cmdId 300 and the name "phone"; they are nested in an identify message
     * with device id {1, 2, 3}, which is in turn set on a server message with request id 7,
     * metadata 0x400 and map entry 200 → 3.
     */
    private static ServerMessage identifyRequest() {
        PairingDetailsBuilder details = PairingDetails.newBuilder();
        details.c();
        PairingDetails.setCmdId((PairingDetails) details.K, 300);
        details.c();
        PairingDetails.setDeviceName((PairingDetails) details.K, l_2.l("phone"));
        DeviceInfoBuilder identify = DeviceInfo3.newBuilder();
        identify.c();
        // The byte string copies all three bytes, from offset 0 for length 3.
        DeviceInfo3.setDeviceId((DeviceInfo3) identify.K, l_2.k(new byte[]{1, 2, 3}, 0, 3));
        identify.c();
        DeviceInfo3.setSharedKeyDevice((DeviceInfo3) identify.K, (PairingDetails) details.a());

        DeviceInfoBuilder3 builder = ServerMessage.newBuilder();
        builder.c();
        ServerMessage.setRequestId((ServerMessage) builder.K, 7);
        builder.c();
        ServerMessage.setMetaData((ServerMessage) builder.K, 0x400);
        builder.c();
        ServerMessage.mutablePropertyMap((ServerMessage) builder.K).put(200, 3);
        builder.c();
        // Only the identify case is set, so after parsing the test expects hasWhatPasskey to stay
        // false.
        ServerMessage.setWhatIdentify((ServerMessage) builder.K, (DeviceInfo3) identify.a());
        return (ServerMessage) builder.a();
    }

    @Test
    public void identifyRequestRoundTripsWithItsOneofAndMap() throws Exception {
        ServerMessage parsed = ServerMessage.parseFrom(identifyRequest().toByteArray());

        assertEquals(7, parsed.getRequestId());
        assertEquals(0x400, parsed.getMetaData());
        assertEquals(3, parsed.getPropertyMap().get(200));
        assertTrue(parsed.hasWhatIdentify());
        assertFalse(parsed.hasWhatPasskey());
        DeviceInfo3 identify = parsed.getWhatIdentify();
        assertArrayEquals(new byte[]{1, 2, 3}, identify.getDeviceId().toByteArray());
        assertTrue(identify.hasSharedKeyDevice());
        assertFalse(identify.hasUnknownDevice());
        assertEquals(300, identify.getSharedKeyDevice().getCmdId());
        // The name travels as bytes and is decoded as UTF-8 to compare with "phone".
        assertEquals("phone", new String(identify.getSharedKeyDevice().getDeviceName().toByteArray(), "UTF-8"));
    }

    @Test
    public void scalarFieldsUseTheirFieldNumbersOnTheWire() {
        DeviceInfoBuilder3 builder = ServerMessage.newBuilder();
        builder.c();
        ServerMessage.setMetaData((ServerMessage) builder.K, 1);
        builder.c();
        // Each tag byte is (field number << 3) | wire type 0, giving 0x08 for field 1 and 0x10 for
        // field 2. The value 150 = 0b10010110 splits into its low seven bits with the continuation
        // bit set (0x96), then 150 >> 7 = 1 (0x01).
        ServerMessage.setRequestId((ServerMessage) builder.K, 150);
        // field 1 varint 1, field 2 varint 150 (0x96 0x01)
        assertArrayEquals(new byte[]{0x08, 0x01, 0x10, (byte) 0x96, 0x01}, builder.a().toByteArray());
    }

    @Test
    public void truncatedInputIsRejected() {
        byte[] bytes = identifyRequest().toByteArray();
        try {
            // Two bytes short, the input ends inside its last field, so parseFrom must throw
            // rather than return a partial message.
            ServerMessage.parseFrom(Arrays.copyOf(bytes, bytes.length - 2));
            fail("truncated message parsed");
        } catch (Exception e) {
            // Any other exception type fails the test, with its text as the failure message.
            assertTrue(e.toString(), e instanceof InvalidProtocolBufferException);
        }
    }
}
