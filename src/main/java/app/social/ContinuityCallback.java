/*
 * Gathers many small callbacks into one class, and the integer kind picks the behaviour. Each
 * interface method (test, the two apply overloads and accept) switches on kind, and any value it
 * does not list falls into that method's default branch. The branches cover several jobs: filters
 * on visibility, events, endpoints and commands; turning phone numbers into 8-digit strings and
 * 6-byte SHA-256 prefixes; choosing a social number; building agreement intents; checking service
 * activation; mapping OpenSession result codes into ErrorWithCode; and building a
 * ConnectionSession from a ConnectionInfo. The accept branches only log. ContinuityTask chains
 * several of these kinds together into the phone-hash pipeline.
 */
package app.social;

import android.os.Bundle;
import android.os.RemoteException;
import app.auth2.ResponseDataWrapper;
import app.connection.CallbackDispatcher;
import app.device.proto.CommandResponse;
import app.device4.PrivacyMask;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.holders.BooleanHolder;
import app.mde.device.AuthMethod;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceKind;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.mde.device.SecurityContext;
import app.mde.device.VisibilityLevel;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.StringUtil;
import binding.ServiceBinder;
import social.session.SocialServiceSession;
import buddy.BuddyServiceClient;
import channel.StateListener;
import app.device.BleDevice;
import app.listener.ConnectionListener;
import errors.ServiceUnavailableException;
import errors.UnsupportedApiException;
import app.text.StringUtils;
import app.error.ErrorCode;
import app.status.ServiceNumberResult;
import social.util.ErrorReporter;
import social.phone.PhoneNumberResult;
import social.binder.SocialServiceClient;
import social.binder.SocialServiceProxy;
import sources.ErrorDetail;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public final class ContinuityCallback
        implements ErrorHandler, ObjectConsumer,
        Function2, ObjectBiFunction, StateListener {

    /**
     * Every switch in this class reads this value. A kind used with a method whose switch does not
     * list it reaches that method's default branch, which then casts its argument to that branch's
     * type.
     */
    public final int kind;

    public ContinuityCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object menu, Object arg2) {
        Boolean result = (Boolean) arg2;
        CommandResponse response = (CommandResponse) menu;
        // The second argument is cast to Boolean, so anything else throws ClassCastException, but
        // only the first argument is returned.
        return response;
    }

    @Override
    public boolean test(Object o) {
        switch (kind) {
            case 0:
                // Unboxing a null argument throws NullPointerException.
                return (boolean) o;
            case 17:
                VisibilityLevel filePath = (VisibilityLevel) o;
                return filePath == VisibilityLevel.NO_ONE;
            case 18:
                VisibilityLevel level = (VisibilityLevel) o;
                return level != VisibilityLevel.NO_ONE;
            case 19:
                ConnectionListener listener = (ConnectionListener) o;
                // Only events whose kind is 1 are cast to a PeerInfo payload, so events of any
                // other kind return false without that cast.
                if (listener.kind != 1) {
                    return false;
                }
                PeerInfo info = (PeerInfo) listener.payload;
                MessageKind messageKind = info.messageKind;
                return messageKind == MessageKind.RESPONSE;
            case 27:
                AwareEndpoint endpoint = (AwareEndpoint) o;
                // Both conditions must hold: the endpoint has type 4 and its service info reports
                // authentication.
                return endpoint.isType(4) && endpoint.serviceInfo.hasAuthentication();
            default:
                // This branch handles every kind not listed above. It casts the argument to
                // Command, so any other argument type throws ClassCastException.
                Command command = (Command) o;
                return command.commandType == 0x48;
        }
    }

    @Override
    public void onState(int state) {

    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 2:
                String number = (String) o;
                // Strips everything that is not a digit. For example, "010-1234-5678" becomes
                // "01012345678", which has 11 digits, so "12345678" is returned.
                String onlyNumber = number.replaceAll("[^\\d]", "");
                // keep the last 8 digits
                if (onlyNumber.length() > 8) {
                    return onlyNumber.substring(onlyNumber.length() - 8);
                }
                return onlyNumber;
            case 3:
                byte[] result;
                String name = (String) o;
                try {
                    // Hashes the UTF-8 bytes and keeps the first 6 bytes of the 32-byte digest. If
                    // hashing fails, six zero bytes are returned instead, so callers always
                    // receive an array of length 6.
                    byte[] input = name.getBytes(StandardCharsets.UTF_8);
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    sha256.update(input);
                    result = Arrays.copyOf(sha256.digest(), 6);
                } catch (Exception e) {
                    AppLog.errorWithCause("PhoneNumberRepository", "getShaHash", e);
                    result = new byte[6];
                }
                return result;
            case 4:
                ServiceNumberResult userDevice = (ServiceNumberResult) o;
                String c = userDevice.number;
                // A missing or empty primary number falls back to the first entry of numbers. If
                // that is also missing or empty, the branch throws rather than returning null.
                if (c == null || c.isEmpty()) {
                    List list = userDevice.numbers;
                    c = list != null && !list.isEmpty() ? (String) list.get(0) : null;
                    if (c == null || c.isEmpty()) {
                        throw new IllegalStateException("empty social number");
                    }
                }
                return c;
            case 5:
                SocialServiceClient state4 = (SocialServiceClient) o;
                CallbackDispatcher state3 = new CallbackDispatcher(11, state4);
                return new ErrorDetail(1, state3);
            case 6:
                SocialServiceClient intentProvider3 = (SocialServiceClient) o;
                intentProvider3.log("getIntentForAgreementProcedure ");
                // This branch and kind 7 build the same agreement request, except that this one
                // also sets serviceType to 0.
                Bundle agreementVer3 = new Bundle();
                agreementVer3.putBoolean("isLegalPopupSupported", true);
                agreementVer3.putInt("serviceType", 0);
                return intentProvider3.getAgreementIntent(agreementVer3);
            case 7:
                SocialServiceClient intentProvider2 = (SocialServiceClient) o;
                intentProvider2.log("getIntentForAgreementProcedure ");
                Bundle agreementVer2 = new Bundle();
                agreementVer2.putBoolean("isLegalPopupSupported", true);
                return intentProvider2.getAgreementIntent(agreementVer2);
            case 8:
                SocialServiceSession session = (SocialServiceSession) o;
                return new SocialServiceClient(session, "SocialApi");
            case 9:
                SocialServiceClient client = (SocialServiceClient) o;
                BooleanHolder responseView;
                try {
                    // checkApi may throw UnsupportedApiException without declaring it
                    if (false) {
                        throw (UnsupportedApiException) null;
                    }
                    // When checkApi rejects version 0/2/1, the result is false and the binder is
                    // never touched.
                    client.checkApi(0, 2, 1);
                } catch (UnsupportedApiException expected) {
                    responseView = new BooleanHolder(false);
                    return responseView.value;
                }
                try {
                    SocialServiceProxy socialService =
                            (SocialServiceProxy) ((ServiceBinder) client.binder).getService();
                    // The service counts as activated only when its version is exactly 1. A remote
                    // failure, a null binder or service, or an unavailable service is reported and
                    // also gives false.
                    if (socialService.getVersion() == 1) {
                        client.log("isServiceActivated serviceId=[1] true ");
                        responseView = new BooleanHolder(true);
                    } else {
                        client.log("isServiceActivated serviceId=[1] false ");
                        responseView = new BooleanHolder(false);
                    }
                } catch (RemoteException | NullPointerException | ServiceUnavailableException innerTry) {
                    ErrorReporter.report(innerTry);
                    responseView = new BooleanHolder(false);
                }
                return responseView.value;
            case 10:
                PhoneNumberResult apiResponse = (PhoneNumberResult) o;
                int code = apiResponse.code;
                if (code == 0) {
                    String hash = apiResponse.info.hash;
                    // A successful response needs a hash of at least 12 characters, and only its
                    // first 12 hex characters are converted. A shorter or null hash throws with
                    // code 0.
                    if (hash == null || hash.length() < 12) {
                        throw new ErrorWithCode("invalid hash=" + hash, code);
                    }
                    return StringUtil.hexToBytes(hash.substring(0, 12));
                }
                if (code == 103) {
                    ErrorCode errorCode = ErrorCode.NONE;
                    // Result code 103 is rethrown with code 1. ContinuityTask kind 2 looks for
                    // exactly that code before it falls back to the SIM line number.
                    throw new ErrorWithCode("Not supported", 1);
                }
                // Any other code is thrown with that code kept as is.
                throw new ErrorWithCode(StringUtils.concat("OpenSessionApi fail=", code), code);
            case 11:
                BuddyServiceClient state2 = (BuddyServiceClient) o;
                CallbackDispatcher state1 = new CallbackDispatcher(10, state2);
                return new ErrorDetail(1, state1);
            case 13:
                SocialServiceSession foregroundService = (SocialServiceSession) o;
                BuddyServiceClient client2 = new BuddyServiceClient(foregroundService, "BuddyApi");
                // The version check runs before the client is returned, so an unsupported service
                // fails at this point instead of on the first call.
                client2.checkApi(0, 2, 1);
                return client2;
            case 14:
                Integer number3 = (Integer) o;
                // Returns true only for 0. Any other code throws with that code in the message,
                // and a null argument throws NullPointerException when unboxed.
                if (number3 != 0) {
                    String number2 = "Failure code=" + number3;
                    throw new IllegalStateException(number2);
                }
                return true;
            case 15:
                ConnectionInfo capability2 = (ConnectionInfo) o;
                Command capability1 = capability2.command;
                SecurityContext context = capability2.visibility;
                PeerInfo device = PeerInfo.EMPTY;
                String deviceName = capability1.deviceName;
                ConnectionType status = capability1.getStatus();
                DeviceKind deviceType = capability1.deviceType;
                // The peer takes the command's device name for both name slots, plus its status
                // and device type, and is always marked RESPONSE, which the kind 19 filter
                // matches.
                device = new PeerInfo(deviceName, deviceName, status, deviceType, MessageKind.RESPONSE);
                device.status = capability2.settings;
                // paired is true whenever meta is non-zero, and connected is true only when bit
                // 0x1000 is set. For example, meta 0x1001 gives paired and connected, while meta
                // 0x0001 gives paired only.
                device.paired = capability2.meta != 0;
                device.connected = (capability2.meta & 0x1000) != 0;
                ConnectionSession session2 = new ConnectionSession(capability1, device, context);
                session2.authenticated = true;
                session2.attempts = capability2.feature;
                // closed is true only for the pre-shared-key auth method.
                session2.closed = capability2.authMethod == AuthMethod.PRE_SHARED_KEY;
                byte[] iv = context.iv;
                if (iv == null) {
                    // A missing IV is replaced with SecurityContext.EMPTY_BYTES, so the hex key is
                    // set from that value instead of failing on null.
                    iv = SecurityContext.EMPTY_BYTES;
                }
                session2.timer.key = StringUtil.toHex(iv);
                return session2;
            case 22:
                // true only when every element is TRUE
                boolean satisfied = false;
                Object[] allowed = (Object[]) o;
                // The loop stops at the first FALSE. For [TRUE, FALSE] the result is false, and an
                // empty array gives true. A null element throws when unboxed.
                for (Object value : allowed) {
                    if (!(Boolean) value) {
                        satisfied = true;
                        break;
                    }
                }
                return !satisfied;
            default:
                CommandResponse context2 = (CommandResponse) o;
                // Every kind not listed above wraps a CommandResponse, so any other argument type
                // throws ClassCastException.
                return new ResponseDataWrapper(context2);
        }
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 1:
                Throwable error = (Throwable) o;
                AppLog.errorWithCause("ContinuityServiceRepository", "getConnection", error);
                break;
            case 12:
                Throwable error2 = (Throwable) o;
                AppLog.errorWithCause("SocialServiceRepository", "getContactInfo", error2);
                break;
            case 16:
                BleDevice updated = (BleDevice) o;
                AppLog.info("ConnectionViewModel", "connect", "updated: " + updated);
                break;
            case 20:
                ConnectionListener event = (ConnectionListener) o;
                PeerInfo peer = (PeerInfo) event.payload;
                AppLog.info("ConnectionViewModel", "doSwitchNoOneToMyDevice", PrivacyMask.maskDeviceId(peer.id));
                break;
            case 21:
                Throwable error4 = (Throwable) o;
                // Only a fixed "timeout" message is logged here; the throwable itself is not.
                AppLog.error("ConnectionViewModel", "doSwitchNoOneToMyDevice", "timeout");
                break;
            case 26:
                Throwable error3 = (Throwable) o;
                AppLog.errorWithCause("", "", error3);
                break;
            default:
                // Every kind not listed above unboxes a Boolean, so a null or non-Boolean argument
                // throws.
                boolean isConnect = (Boolean) o;
                break;
        }

    }
}
