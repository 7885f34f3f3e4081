/*
 * Checks how auth errors travel between peers. A handler builds an error response, either protobuf
 * or LTV, and a reading handler turns it back into an ErrorWithCode whose code maps to an
 * ErrorCode. Some codes reach the peer only as UNKNOWN_ERROR. A stub channel, whose state an array
 * controls, shows which code the mapper gives a failure that carries no code. The retried helper
 * runs DiscoveryEventConsumer with each code and reports whether the manager queued the action
 * again.
 */
package app.auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import android.os.SystemClock;

import app.action.ActionHandler;
import app.channel.TcpEndpoint;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfoBuilder3;
import app.device.proto.ServerMessage;
import app.device2.LocalDeviceRepository;
import app.error.ErrorCode;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceType;
import app.mde.device.LocalDevice;
import app.mde.device.SecurityContext;
import app.nsd.DiscoveryEventConsumer;
import app.protocol.AuthRequest;
import app.netutil.ServiceContainer;
import app.protocol.RequestData;
import app.task.Task;
import app.util.ErrorWithCode;
import auth.AuthErrorMapper;
import auth.AuthRequestManager;
import channel.ChannelClient;
import channel.StateListener;

/**
 * Auth error codes: an error response is read back by the peer as the same ErrorCode, and channel
 * failures lead to the retries that DiscoveryEventConsumer's ordinal switch grants.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorCodesTest {

    /** The peer reads the failed verify task's code back as an ErrorCode. */
    private static ErrorCode sendAndRead(ProtocolHandlerBase sender, ProtocolHandlerBase reader, ErrorCode code) throws Exception {
        // The request is built with request id 7, so the check below can confirm that the error
        // response echoes it.
        DeviceInfoBuilder3 request = ServerMessage.newBuilder();
        request.c();
        ServerMessage.setRequestId((ServerMessage) request.K, 7);
        // The sender builds the error response for that request. Its bytes are then parsed as a
        // CommandResponse, the same way they would arrive over the wire.
        ResponseDataWrapper sent = (ResponseDataWrapper) sender.buildErrorResponse(new RequestDataWrapper((ServerMessage) request.a()), code);
        CommandResponse received = CommandResponse.parseFrom(sent.getBytes());
        assertEquals(7, received.getRequestId());
        assertFalse(received.getIsSuccessful());
        // verifyResponse on a failed response ends its task with an error, and await hands back
        // that Throwable as the result.
        ErrorWithCode error = (ErrorWithCode) LtvAuthMessageTest.await(reader.verifyResponse(null, new ResponseDataWrapper(received)));
        // The error message must equal the message of the ErrorCode its numeric code maps to. This
        // ties the code and the text together.
        ErrorCode read = ErrorCode.fromCode(error.code);
        assertEquals(read.message, error.getMessage());
        return read;
    }

    @Test
    public void protobufErrorResponsesAreReadBackWithTheSharedKeyAndSakRules() throws Exception {
        // The second and third constructor arguments set the mode. Per the comment below, mode 1
        // is the pre-shared-key handler and mode 4 is used here as the PIN handler.
        ProtocolHandlerBase psk = new SharedKeyHandler(null, 1, 1);
        ProtocolHandlerBase pin = new SharedKeyHandler(null, 4, 0);
        ProtocolHandlerBase buddy = new BuddyAuthProvider(null, null, null, "t");
        ProtocolHandlerBase sak = new SakAuthProvider(null, null, "t");
        // These four codes pass between a buddy sender and a pre-shared-key reader unchanged.
        for (ErrorCode code : new ErrorCode[]{ErrorCode.BUDDY_FAIL, ErrorCode.TARGET_BUSY,
                ErrorCode.RECEIVER_UPDATE_REQUIRED, ErrorCode.UN_AUTH_SENDER_ID}) {
            assertSame(code, sendAndRead(buddy, psk, code));
        }
        // SAK verification failure is known only to the SAK handler
        assertSame(ErrorCode.SAK_VERIFY_FAIL, sendAndRead(sak, sak, ErrorCode.SAK_VERIFY_FAIL));
        // A reader other than the SAK handler does not recognise the SAK failure and reports
        // UNKNOWN_ERROR instead.
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(sak, buddy, ErrorCode.SAK_VERIFY_FAIL));
        // a shared-key failure goes out as such only from the pre-shared-key handler (mode 1)
        assertSame(ErrorCode.SHARED_KEY_FAIL, sendAndRead(psk, buddy, ErrorCode.SHARED_KEY_FAIL));
        // A PIN handler sending SHARED_KEY_FAIL does not carry that code, so the peer reads
        // UNKNOWN_ERROR.
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(pin, psk, ErrorCode.SHARED_KEY_FAIL));
        // INTERNAL_FAIL is not carried on the protobuf path either; the peer reads it as
        // UNKNOWN_ERROR.
        assertSame(ErrorCode.UNKNOWN_ERROR, sendAndRead(psk, psk, ErrorCode.INTERNAL_FAIL));
    }

    @Test
    public void ltvErrorResponsesCarryOneResultByteThePeerMapsBack() throws Exception {
        KeyManager keyManager = new PbProtocolConverter(new ServiceContainer(RuntimeEnvironment.getApplication()), null, null, null);
        // The local device object is reached through the repository's cacheLock field.
        LocalDevice local = (LocalDevice) ((LocalDeviceRepository) keyManager.connection).cacheLock;
        local.idFirst = local.idSecond = new byte[]{1, 2, 3};
        LtvProtocolHandler handler = new LtvProtocolHandler(keyManager, "t");
        // Sequence number 9, key index 3, sender "peer" and a zeroed 12-byte payload. The error
        // responses must echo the sequence number 9.
        LtvRequestMessage request = new LtvRequestMessage(9, (short) 3, "peer", new byte[12]);
        for (ErrorCode code : new ErrorCode[]{ErrorCode.NOT_SUPPORT, ErrorCode.INVALID_PARAMETER, ErrorCode.BUDDY_FAIL,
                ErrorCode.SAK_VERIFY_FAIL, ErrorCode.TARGET_BUSY, ErrorCode.RECEIVER_UPDATE_REQUIRED,
                ErrorCode.UN_AUTH_SENDER_ID, ErrorCode.INTERNAL_FAIL}) {
            LtvResponseMessage response = (LtvResponseMessage) handler.buildErrorResponse(request, code);
            assertEquals(9, response.sequenceNumber);
            ErrorWithCode error = (ErrorWithCode) LtvAuthMessageTest.await(handler.handleResponse(null, response));
            // Every listed code comes back as itself, except INTERNAL_FAIL, which the LTV reader
            // maps to UNKNOWN_ERROR.
            assertEquals(code == ErrorCode.INTERNAL_FAIL ? ErrorCode.UNKNOWN_ERROR : code, ErrorCode.fromCode(error.code));
        }
        // A SHARED_KEY_FAIL response carries its result as a single payload byte, here 16.
        assertArrayEquals(new byte[]{16}, handler.buildErrorResponse(request, ErrorCode.SHARED_KEY_FAIL).getPayload());
    }

    @Test
    public void channelFailureCodesLandOnTheOrdinalsTheRetryAndFallbackSwitchesUse() throws Exception {
        // The one-element array lets the anonymous channel read a state that the test changes
        // later. Per the comment below, state 3 is the channel still opening and state 0 selects
        // the connect failure.
        int[] state = {3};
        ChannelClient channel = new ChannelClient() {
            public int getState() {
                return state[0];
            }

            public Task openChannel() {
                return createTask();
            }

            // createTask returns null, and openChannel and sendRequest go through it, so the stub
            // never does any channel work.
            public Task createTask() {
                return null;
            }

            public Task sendRequest(RequestData request) {
                return createTask();
            }

            public void setListener(StateListener listener) {
            }
        };
        // The mapper is built from the stub channel, whose state it consults when turning a
        // failure without a code into a coded ErrorWithCode.
        AuthErrorMapper mapper = new AuthErrorMapper(channel, 1);
        AuthRequestManager manager = new AuthRequestManager(new ServiceContainer(RuntimeEnvironment.getApplication()), null, null);
        // a failure without a code: 438 (open fail) while the channel opens, else 433 (connect fail);
        // DiscoveryEventConsumer queues both for a delayed retry
        assertTrue(retried(manager, (ErrorWithCode) LtvAuthMessageTest.await((Task) mapper.apply(new IOException("x")))));
        state[0] = 0;
        // Once state is set to 0, the same plain IOException maps to PEER_CONNECT_FAIL.
        ErrorWithCode connect = (ErrorWithCode) LtvAuthMessageTest.await((Task) mapper.apply(new IOException("x")));
        assertEquals(ErrorCode.PEER_CONNECT_FAIL.code, connect.code);
        assertTrue(retried(manager, connect));
        // a coded failure passes unchanged; a busy target or a GATT failure is not retried here
        ErrorWithCode busy = new ErrorWithCode("busy", ErrorCode.TARGET_BUSY.code);
        // An error that already has a code passes through the mapper as the same instance.
        assertSame(busy, LtvAuthMessageTest.await((Task) mapper.apply(busy)));
        assertFalse(retried(manager, busy));
        assertFalse(retried(manager, new ErrorWithCode("gatt", ErrorCode.GATT_CONNECT_FAIL.code)));
        // the Aware preparation failure (300) is retried at once with a fresh retry count
        assertTrue(retried(manager, new ErrorWithCode("aware", 300)));
        // AuthStepHandler falls back on ordinals 32 (shared key) and 46 (target busy)
        assertEquals(32, ErrorCode.SHARED_KEY_FAIL.ordinal());
        assertEquals(46, ErrorCode.TARGET_BUSY.ordinal());
    }

    /** Reports a failed authentication with the error's code and tells whether it was queued again. */
    private static boolean retried(AuthRequestManager manager, ErrorWithCode error) {
        // The device id is built from the error code, so each call to this helper uses its own
        // name.
        Command command = new Command(1, 71, "peer-" + error.code, new byte[]{2});
        ActionHandler action = new ActionHandler(new TcpEndpoint(0, "a", "b"), new AuthRequest(command,
                AuthMethod.PRE_SHARED_KEY, new SecurityContext(), DeviceType.CONTACT_DEVICE,
                new AuthResponseData(ConnectionType.AWARE), true, false, true, 0, 0));
        // startTime is set to now and retryCount to 5. A reset retry count can then be seen as 0
        // for code 300.
        action.startTime = SystemClock.elapsedRealtime();
        action.retryCount = 5;
        // The action must be registered as active first; the consumer is expected to remove it
        // whatever the outcome.
        manager.active.put(action.deviceId, action);
        AuthState state = new AuthState();
        state.authResult = ErrorCode.fromCode(error.code);
        new DiscoveryEventConsumer(2, manager, action).accept(state);
        assertTrue(!manager.active.containsKey(action.deviceId));
        if (error.code == 300) {
            assertEquals(0, action.retryCount);
        }
        // Removing the action returns true only if the consumer queued it, and it also leaves the
        // queue empty for the next call.
        return manager.queue.remove(action);
    }
}
