/*
 * Small callbacks in one class, where kind selects the behaviour inside each of five interface
 * methods. In each method, any kind without its own case falls to default. accept logs a throwable
 * under fixed tags. The two-argument apply keeps one argument or ANDs two booleans. combine
 * returns its middle argument. test checks a device flag, a command type or a negated boolean. The
 * one-argument apply validates a result by throwing, converts a value, or returns a failed Task.
 */
package app.ble;

import app.message.attr.AuthAttributeType;
import app.auth2.DeviceInfoHolder;
import app.auth2.RequestDataWrapper;
import app.error.ErrorCode;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.functional.ObjectPredicate;
import app.functional.ObjectTriFunction;
import app.mde.device.ByteBlock;
import app.mde.device.Command;
import app.mde.device.ContactInfo;
import app.device.proto.AuthCertificateBuilder;
import app.device.proto.ServerMessage;
import app.device.BleDevice;
import app.message.AuthMessage;
import app.task.Task;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;

public final class FunctionAdapter
        implements ObjectBiFunction, ObjectPredicate, Function2, ObjectTriFunction, ObjectConsumer {

    public final int kind;

    public FunctionAdapter(final int k) { kind = k; }

    @Override
    public void accept(final Object throwable) {
        // Kinds 24, 26, 27 and 28 have their own tags; every other kind, 0 included, logs under
        // the default tag.
        switch (this.kind) {
            default: {
                AppLog.errorWithCause("BuddySignUpRepository", "getSocialServiceNumber", (Throwable)throwable);
                return;
            }
            case 24: {
                AppLog.errorWithCause("BuddyCertificateRepository", "listenSocialService", (Throwable)throwable);
                return;
            }
            case 26: {
                AppLog.errorWithCause("BuddySignUpRepository", "isAccountBasedSignUp", (Throwable)throwable);
                return;
            }
            case 27: {
                AppLog.errorWithCause("BuddySignUpRepository", "isSignUp", (Throwable)throwable);
                return;
            }
            case 28: {
                AppLog.errorWithCause("BuddySignUpRepository", "getIntentForSignUp", (Throwable)throwable);
                return;
            }
        }
    }

    @Override
    public Object apply(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Unboxing a null argument throws NullPointerException. Kind 1, used by
                // BleExtAdvChannelServer, lands here too.
                final boolean booleanValue = (boolean)o;
                final boolean booleanValue2 = (boolean)o2;
                return booleanValue && booleanValue2;
            }
            // Kinds 0 and 8 keep the first argument, kinds 4 and 5 the second.
            // BleExtAdvChannelClient uses kind 0 to keep the completion value over the chunk-send
            // result.
            case 0: {
                return o;
            }
            case 4: {
                return o2;
            }
            case 5: {
                return o2;
            }
            case 8: {
                return o;
            }
        }
    }

    @Override
    public Object combine(final Object first, final Object bytes, final Object third) {
        // The kind is ignored; the second argument is always returned.
        return bytes;
    }

    @Override
    public boolean test(final Object o) {
        switch (this.kind) {
            default: {
                // Every kind except 1 and 2, including 0, reads BleDevice.available.
                return ((BleDevice)o).available;
            }
            case 1: {
                // Kind 1 passes only commands whose type is 71; BleExtAdvChannelServer builds its
                // event filter with it.
                return ((Command)o).commandType == 71;
            }
            case 2: {
                return !(boolean)o;
            }
        }
    }

    @Override
    public Object apply(final Object o) {
        switch (this.kind) {
            default: {
                // A false input throws instead of returning false, so the surrounding task fails
                // with this message.
                if (!(boolean)o) {
                    throw new SimpleNameException("buddy feature is not supported.");
                }
                return true;
            }
            case 23: {
                if (!(boolean)o) {
                    throw new SimpleNameException("cert sharing is not activated");
                }
                return true;
            }
            case 22: {
                final ByteBlock byteBlock = (ByteBlock)o;
                final int length = byteBlock.length;
                // A non-zero length is treated as an error and reported with code 408. For
                // example, a length of 3 throws with a message built from "SAK error=" and 3. The
                // data is returned only when the length is 0.
                if (length != 0) {
                    ErrorCode code = ErrorCode.NONE;
                    throw new ErrorWithCode(StringUtils.concat("SAK error=", length), 408);
                }
                return byteBlock.data;
            }
            case 21: {
                final int intValue = (int)o;
                // Any non-zero value, including a negative one, throws with code 408.
                if (intValue != 0) {
                    ErrorCode code = ErrorCode.NONE;
                    throw new ErrorWithCode("SAK error=" + intValue, 408);
                }
                return true;
            }
            case 19: {
                return true;
            }
            case 18: {
                return ((ContactInfo)o).displayName;
            }
            // Returns a failed Task instead of throwing; the code is 409 and the message includes
            // the cause's message.
            case 17: {
                ErrorCode code = ErrorCode.NONE;
                return Task.error(new ErrorWithCode("sharedKey fail " + ((Throwable)o).getMessage(), 409));
            }
            case 16: {
                return new RequestDataWrapper((ServerMessage)o);
            }
            case 15: {
                return ((AuthMessage)o).getAttribute(AuthAttributeType.AUTH_DATA);
            }
            // Kinds 11, 14 and 19 return true whatever the input.
            case 14: {
                return true;
            }
            case 13: {
                return ((AuthMessage)o).getAttribute(AuthAttributeType.AUTH_DATA);
            }
            case 12: {
                ErrorCode code = ErrorCode.NONE;
                return Task.error(new ErrorWithCode("Shared key authentication fail", 409));
            }
            case 11: {
                return true;
            }
            case 9: {
                ErrorCode code = ErrorCode.NONE;
                // Failed Task with code 405, returned instead of thrown.
                return Task.error(new ErrorWithCode("buddy response fail", 405));
            }
            case 7: {
                // A fresh holder is built for each call with the builder stored as its
                // protoDevice.
                final DeviceInfoHolder deviceInfoHolder = new DeviceInfoHolder();
                deviceInfoHolder.protoDevice = (AuthCertificateBuilder)o;
                return deviceInfoHolder;
            }
            case 6: {
                if (!(boolean)o) {
                    throw new SimpleNameException("Buddy verification: false");
                }
                return true;
            }
        }
    }
}
