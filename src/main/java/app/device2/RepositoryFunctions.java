/*
 * Collects small stream callbacks chosen by kind: error loggers, two-value combiners, Boolean
 * predicates and single-value mappers used in device, account and Wi-Fi Aware connection flows.
 * Kind 22 and the default single-argument mapper turn failures into ErrorWithCode 300, which the
 * kind 20 predicate recognises.
 */
package app.device2;

import app.algorithm.AlgorithmUtils;
import app.config.AppConfig;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.mde.device.AwareEndpoint;
import app.mde.device.DeviceIdentity;
import app.mde.device.LocalDevice;
import app.mde.device.ObjectPair;
import app.mde.device.StatusInfo;
import app.mde.device.SyncEvent;
import app.task.Task;
import app.result.ErrorResult;
import schedulers.Threads;
import sources.DelayedTask;
import sources.ErrorDetail;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.wifi.aware.SessionState;

public final class RepositoryFunctions implements ObjectConsumer, Function2, ObjectBiFunction, ErrorHandler {
    public final int kind;

    public RepositoryFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object arg) {
        // For every kind the argument must be a Throwable; the kind only picks the class and
        // method names it is logged under.
        Throwable exception = (Throwable) arg;
        switch (this.kind) {
            case 0:
                AppLog.errorWithCause("BuddySignUpRepository", "getIntentForAccountBasedSignUp", exception);
                break;
            case 1:
                AppLog.errorWithCause("CloudMdeRepository", "getSignature", exception);
                break;
            case 2:
                AppLog.errorWithCause("CloudMdeRepository", "getDeviceCertificate", exception);
                break;
            case 4:
                AppLog.errorWithCause("CloudMdeRepository", "verifySign", exception);
                break;
            case 5:
                AppLog.errorWithCause("CloudMdeRepository", "listenAccountEvent", exception);
                break;
            case 6:
                AppLog.errorWithCause("IdentifyHelper", "getMdeDeviceDetail", exception);
                break;
            case 8:
                AppLog.errorWithCause("IdentifyHelper", "getBuddyInfo", exception);
                break;
            case 9:
                AppLog.errorWithCause("IdentifyHelper", "getContactInfo", exception);
                break;
            case 12:
                AppLog.errorWithCause("LocalDeviceRepository", "getFamilyId", exception);
                break;
            case 13:
                AppLog.errorWithCause("LocalDeviceRepository", "getContactId", exception);
                break;
            case 15:
                AppLog.errorWithCause("LocalDeviceRepository", "getAccountId", exception);
                break;
            // Every unlisted kind, including numbers used by the other methods, logs under
            // getBuddyActivated.
            default:
                AppLog.errorWithCause("LocalDeviceRepository", "getBuddyActivated", exception);
                break;
        }
    }

    @Override
    public Object apply(Object item, Object item2) {
        switch (this.kind) {
            case 7:
                DeviceIdentity deviceIdentity1 = (DeviceIdentity) item;
                DeviceIdentity deviceIdentity2 = (DeviceIdentity) item2;
                // Falls back to the second identity only when the first is invalid; the second is
                // not checked.
                return !deviceIdentity1.isValid() ? deviceIdentity2 : deviceIdentity1;
            case 14:
                return new ObjectPair((byte[]) item, (byte[]) item2);
            // Kind 25 and the default ignore the Boolean and pass on the second value, but the
            // cast still needs a Boolean or null first argument.
            case 25: {
                Boolean flag = (Boolean) item;
                return (StatusInfo) item2;
            }
            default: {
                Boolean flag = (Boolean) item;
                return (AwareEndpoint) item2;
            }
        }
    }

    @Override
    public boolean test(Object obj) {
        switch (this.kind) {
            case 10:
                // Unboxing means a null value throws NullPointerException instead of failing the
                // test.
                return (Boolean) obj;
            case 11:
                return (Boolean) obj;
            case 18:
                return (Boolean) obj;
            case 19:
                return (Boolean) obj;
            case 21:
                // Kind 21 passes only when the session state is NONE.
                return ((SessionState) obj) == SessionState.NONE;
            case 27:
                return (Boolean) obj;
            default:
                return (Boolean) obj;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 3: {
                SyncEvent syncEvent = (SyncEvent) obj;
                Task task;
                // Only RESET is delayed, by RESET_DELAY on the timer thread; every other event
                // passes through at once.
                if (syncEvent == SyncEvent.RESET) {
                    AppConfig config = AppConfig.RESET_DELAY;
                    ErrorResult delay = AlgorithmUtils.timerDelay(config.timeout, config.unit, Threads.timer);
                    ErrorDetail just = Task.just(syncEvent);
                    task = new DelayedTask(1, just, delay);
                } else {
                    task = Task.just(syncEvent);
                }
                return task;
            }
            case 20: {
                Throwable error = (Throwable) obj;
                boolean z = false;
                if (error instanceof ErrorWithCode) {
                    // Code 300 is the code that kind 22 and the default mapper produce, so this
                    // predicate matches their failures.
                    if (((ErrorWithCode) error).code == 300) {
                        z = true;
                    }
                }
                return z;
            }
            case 22:
                // Anything other than an AwareEndpoint, including null, becomes an error with code
                // 300.
                if (!(obj instanceof AwareEndpoint)) {
                    throw new ErrorWithCode("Connection preparing failed when using aware", 300);
                }
                return (AwareEndpoint) obj;
            case 23:
                return ((AwareEndpoint) obj).peer;
            // observeDevices' zip: ids, account id, family id, [contact id,] buddy activated.
            case 17: {
                // With four values, the contact id is null and the flag is v[3]. With five, the
                // contact id is v[3] and the flag is v[4].
                Object[] v = (Object[]) obj;
                return new LocalDevice((ObjectPair) v[0], (byte[]) v[1], (byte[]) v[2], v.length == 5 ? (byte[]) v[3] : null, (Boolean) v[v.length - 1]);
            }
            default: {
                Throwable error = (Throwable) obj;
                // The incoming error is discarded and replaced by code 300, so downstream logic
                // sees one uniform failure.
                return Task.error(new ErrorWithCode("Connection preparing failed when using aware", 300));
            }
        }
    }
}
