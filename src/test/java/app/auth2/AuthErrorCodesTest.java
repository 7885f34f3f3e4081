package app.auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.device.proto.CommandResponse;
import app.device.proto.CommandResponseBuilder;
import app.device.proto.DeviceInfoBuilder3;
import app.device.proto.ServerMessage;
import app.device2.LocalDeviceRepository;
import app.error.ErrorCode;
import app.mde.device.LocalDevice;
import app.netutil.ServiceContainer;
import app.protocol.RequestData;
import app.task.Task;
import app.util.ErrorWithCode;
import auth.AuthErrorMapper;
import channel.ChannelClient;
import channel.StateListener;

/**
 * Error codes across the auth protocols: what one side sends as an error response is read back by
 * the peer as the same app.error.ErrorCode, and the codes the client makes of channel failures sit
 * at the ordinals the retry and fallback switches use.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorCodesTest {

    /** The peer reads the failed verify task's code back as an ErrorCode. */
    private static ErrorCode sendAndRead(ProtocolHandlerBase sender, ProtocolHandlerBase reader, ErrorCode code) throws Exception {
        DeviceInfoBuilder3 request = ServerMessage.newBuilder();
        request.c();
        ServerMessage.setRequestId((ServerMessage) request.K, 7);
        ResponseDataWrapper sent = (ResponseDataWrapper) sender.buildErrorResponse(new RequestDataWrapper((ServerMessage) request.a()), code);
        CommandResponse received = CommandResponse.parseFrom(sent.getBytes());
        assertEquals(7, received.getRequestId());
        assertFalse(received.getIsSuccessful());
        ErrorWithCode error = (ErrorWithCode) LtvAuthMessageTest.await(reader.verifyResponse(null, new ResponseDataWrapper(received)));
        ErrorCode read = ErrorCode.fromCode(error.code);
        assertEquals(read.message, error.getMessage());
        return read;
    }

    @Test
    public void protobufErrorResponsesAreReadBackWithTheSharedKeyAndSakRules() throws Exception {
        ProtocolHandlerBase psk = new SharedKeyHandler(null, 1, 1);
        ProtocolHandlerBase pin = new SharedKeyHandler(null, 4, 0);
        ProtocolHandlerBase buddy = new BuddyAuthProvider(null, null, null, "t");
        ProtocolHandlerBase sak = new SakAuthProvider(null, null, "t");
        for (ErrorCode code : new ErrorCode[]{ErrorCode.BUDDY_FAIL, ErrorCode.TARGET_BUSY,
                ErrorCode.RECEIVER_UPDATE_REQUIRED, ErrorCode.UN_AUTH_SENDER_ID}) {
            assertSame(code, sendAndRead(buddy, psk, code));
        }
        // SAK verification failure is known only to the SAK handler
        assertSame(ErrorCode.SAK_VERIFY_FAIL, sendAndRead(sak, sak, ErrorCode.SAK_VERIFY_FAIL));
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(sak, buddy, ErrorCode.SAK_VERIFY_FAIL));
        // a shared-key failure goes out as such only from the pre-shared-key handler (mode 1)
        assertSame(ErrorCode.SHARED_KEY_FAIL, sendAndRead(psk, buddy, ErrorCode.SHARED_KEY_FAIL));
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(pin, psk, ErrorCode.SHARED_KEY_FAIL));
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(psk, psk, ErrorCode.INTERNAL_FAIL));

        // a successful response without an error code is no error
        CommandResponseBuilder ok = CommandResponse.newBuilder();
        ok.c();
        CommandResponse.setIsSuccessful((CommandResponse) ok.K, true);
        assertSame(ErrorCode.NONE, psk.getError((CommandResponse) ok.a()));
    }

    @Test
    public void ltvErrorResponsesCarryOneResultByteThePeerMapsBack() throws Exception {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        KeyManager keyManager = new PbProtocolConverter(container, null, null, null);
        ((LocalDevice) ((LocalDeviceRepository) keyManager.connection).cacheLock).rawKey = new byte[]{1, 2, 3};
        LtvProtocolHandler handler = new LtvProtocolHandler(keyManager, "t");
        LtvRequestMessage request = new LtvRequestMessage(9, (short) 3, "peer", new byte[12]);
        for (ErrorCode code : new ErrorCode[]{ErrorCode.NOT_SUPPORT, ErrorCode.INVALID_PARAMETER, ErrorCode.BUDDY_FAIL,
                ErrorCode.SAK_VERIFY_FAIL, ErrorCode.TARGET_BUSY, ErrorCode.RECEIVER_UPDATE_REQUIRED,
                ErrorCode.UN_AUTH_SENDER_ID, ErrorCode.INTERNAL_FAIL}) {
            LtvResponseMessage response = (LtvResponseMessage) handler.buildErrorResponse(request, code);
            assertEquals(9, response.sequenceNumber);
            assertEquals(3, response.keyIndex);
            assertEquals(1, response.payload.length);
            ErrorWithCode error = (ErrorWithCode) LtvAuthMessageTest.await(handler.handleResponse(null, response));
            assertEquals(code == ErrorCode.INTERNAL_FAIL ? ErrorCode.UNKNOWN_ERROR.code : code.code, error.code);
        }
        // the shared-key failure is sent as 16; 11 is read the same way
        assertArrayEquals(new byte[]{16}, handler.buildErrorResponse(request, ErrorCode.SHARED_KEY_FAIL).getPayload());
    }

    @Test
    public void channelFailureCodesLandOnTheOrdinalsTheRetryAndFallbackSwitchesUse() throws Exception {
        int[] state = {3};
        ChannelClient channel = new ChannelClient() {
            public int getState() {
                return state[0];
            }

            public Task openChannel() {
                return null;
            }

            public Task createTask() {
                return null;
            }

            public Task sendRequest(RequestData request) {
                return null;
            }

            public void setListener(StateListener listener) {
            }
        };
        AuthErrorMapper mapper = new AuthErrorMapper(channel, 1);
        // DiscoveryEventConsumer retries ordinals 37, 42 and 43 after a delay and 40 after a long one
        ErrorWithCode open = (ErrorWithCode) LtvAuthMessageTest.await((Task) mapper.apply(new IOException("x")));
        assertEquals(42, ErrorCode.fromCode(open.code).ordinal());
        state[0] = 0;
        ErrorWithCode connect = (ErrorWithCode) LtvAuthMessageTest.await((Task) mapper.apply(new IOException("x")));
        assertEquals(37, ErrorCode.fromCode(connect.code).ordinal());
        ErrorWithCode coded = new ErrorWithCode("busy", ErrorCode.TARGET_BUSY.code);
        assertSame(coded, LtvAuthMessageTest.await((Task) mapper.apply(coded)));
        // ordinal 22 retries at once: the Aware preparation failure (code 300)
        assertEquals(22, ErrorCode.fromCode(300).ordinal());
        // AuthStepHandler falls back on 32 (shared key) and 46 (target busy)
        assertEquals(32, ErrorCode.SHARED_KEY_FAIL.ordinal());
        assertEquals(46, ErrorCode.TARGET_BUSY.ordinal());
    }
}
