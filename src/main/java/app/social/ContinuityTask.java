/*
 * Keeps a kind, a timestamp and a target that are shared by many small pipeline steps. apply
 * builds Tasks that look up the phone number for the contact hash. The default kind reads the
 * cached social number or asks the social API, and kind 2 handles an ErrorWithCode of code 1 by
 * falling back to the SIM line number, which is cached along with any error until it expires, then
 * cut to 8 digits and hashed to 6 bytes by ContinuityCallback. accept writes results into
 * ContactHashRepository's expiring items, and hash changes are published. Its default kind instead
 * merges a resolved DeviceIdentity into a LocalDeviceRepository.
 */
package app.social;

import app.device2.LocalDeviceRepository;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.DeviceIdentity;
import app.mde.device.ExpiringValue;
import app.mde.device.PairingStatus;
import app.mde.device.PropertyContainer;
import app.session.AppSessionManager;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;
import app.util.StringUtil;
import app.registry.DeviceRegistry;
import app.text.StringUtils;
import app.error.ErrorCode;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.chain.TaskStep;
import schedulers.Threads;
import sources.ErrorDetail;
import app.task.Task;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public final class ContinuityTask implements ObjectConsumer,
        Function2 {

    public final int kind;
    /**
     * Every cache read and write in this class is stamped with this time, not with the current
     * clock.
     */
    public final long time;
    public final Object target;

    public ContinuityTask(int kind, long time,
                          Object target) {
        this.kind = kind;
        this.time = time;
        this.target = target;
    }

    @Override
    public Object apply(Object event) {
        Task task;
        long time = this.time;
        // Both casts happen before the switch, so every kind used with apply needs a
        // ContactHashRepository target and a Throwable (or null) argument.
        ContactHashRepository contactTask = (ContactHashRepository) this.target;
        Throwable ex = (Throwable) event;
        switch (kind) {
            case 2:
                if (ex instanceof ErrorWithCode) {
                    ErrorCode none = ErrorCode.NONE;
                    // Only code 1 triggers the SIM fallback; ContinuityCallback kind 10 produces
                    // it for OpenSession result 103. Any other error is passed on unchanged.
                    if (1 == ((ErrorWithCode) ex).code) {
                        Task target;
                        // An expiresAt of 0 counts as never set. Otherwise the cache holds until
                        // time passes it: with expiresAt 61000, a call at 61000 uses the cache and
                        // one at 61001 fetches again.
                        if (contactTask.simItem.expiresAt != 0L && time <= contactTask.simItem.expiresAt) {
                            String phoneHash = (String) contactTask.simItem.get(time);
                            if (phoneHash != null) {
                                target = Task.just(phoneHash);
                            } else {
                                Throwable ex1 = contactTask.simItem.error;
                                if (ex1 == null) {
                                    // A cached entry with neither a value nor an error becomes an
                                    // error named after the item's key, so the task always ends
                                    // with either a value or an error.
                                    String errorDescription = StringUtils.join(new StringBuilder(),
                                            contactTask.simItem.key, " error is not set");
                                    ex1 = new SimpleNameException(errorDescription);
                                }

                                target = Task.error(ex1);
                            }
                        } else {
                            PhoneNumberProvider provider =
                                    new PhoneNumberProvider(contactTask);
                            ErrorDetail currency = new ErrorDetail(1, provider);
                            ContinuityTask callback1 = new ContinuityTask(0,
                                    time, contactTask);
                            // A fresh read subscribes to PhoneNumberProvider. Kind 0 caches the
                            // number it returns, and kind 1 caches a failure with its expiry.
                            ChainedTask chained = new ChainedTask(currency, callback1, 3);
                            ContinuityTask callback2 = new ContinuityTask(1,
                                    time, contactTask);
                            target = new ChainedTask(chained, callback2, 1);
                        }

                        TaskStep first = target.observeOn(Threads.IO);
                        ContinuityTask recipient = new ContinuityTask(5, time, contactTask);
                        Chain callback3 = new Chain(first, recipient, 2);
                        ContinuityCallback fetchItemList1 = new ContinuityCallback(2);
                        Chain convertItem3 = new Chain(callback3, fetchItemList1, 1);
                        ContinuityCallback fetchItemList2 = new ContinuityCallback(3);
                        // Whichever source is used, the result passes through kind 5 of this
                        // class, then ContinuityCallback kind 2 (keep the last 8 digits) and kind
                        // 3 (6-byte SHA-256 prefix).
                        task = new Chain(convertItem3, fetchItemList2, 1);
                    } else {
                        task = Task.error(ex);
                    }
                } else {
                    task = Task.error(ex);
                }
                break;
            default:
                String number1 = (String) contactTask.socialItem.get(time);
                if (number1 != null) {
                    task = Task.just(number1);
                } else {
                    // On a cache miss, the social API task is wrapped by ContinuityCallback kind 5
                    // and narrowed to one number by kind 4, and kind 6 stores that number.
                    Task target = ((SocialServiceRepository) contactTask.repository).getSocialApi();
                    ContinuityCallback fetchItemList1 = new ContinuityCallback(5);
                    Chain convertItem3 = new Chain(target, fetchItemList1, 0);
                    ContinuityCallback fetchItemList2 = new ContinuityCallback(4);
                    Chain rateTask = new Chain(convertItem3, fetchItemList2, 1);
                    ContinuityTask c = new ContinuityTask(6, time,
                            contactTask);
                    task = new ChainedTask(rateTask, c, 3);
                }
        }

        return task;
    }

    @Override
    public void accept(Object eventSnd2) {
        switch (kind) {
            case 0: {
                ContactHashRepository contactTask = (ContactHashRepository) this.target;
                String phoneHash1 = (String) eventSnd2;
                contactTask.simItem.set(phoneHash1, time);
                return;
            }
            case 1: {
                ContactHashRepository contactTask = (ContactHashRepository) this.target;
                Throwable ex1 = (Throwable) eventSnd2;
                ExpiringValue expiringValue = contactTask.simItem;
                expiringValue.error = ex1;
                // The error is replayed by kind 2 until the expiry time. For example, with time
                // 1000 and durationMillis 60000, calls up to 61000 get this error back.
                expiringValue.expiresAt = time + expiringValue.durationMillis;
                String tag = expiringValue.key;
                String errorMessage = "error=" + ex1.getMessage();
                AppLog.info(tag, "set", errorMessage);
                return;
            }
            case 3: {
                ContactHashRepository contactTask = (ContactHashRepository) this.target;
                byte[] hash = (byte[]) eventSnd2;
                // The old value is read before it is overwritten so a change can be detected.
                // Arrays.equals(null, hash) is false for a non-null hash, so the first hash is
                // always published.
                byte[] oldHash = (byte[]) contactTask.hashItem.get(time);
                contactTask.hashItem.set(hash, time);
                if (!Arrays.equals(oldHash, hash)) {
                    contactTask.sessionLock.publish(hash);
                }
                return;
            }
            case 4: {
                ContactHashRepository contactTask = (ContactHashRepository) this.target;
                byte[] hash1 = (byte[]) eventSnd2;
                contactTask.openSessionItem.set(hash1, time);
                return;
            }
            case 6: {
                ContactHashRepository contactTask = (ContactHashRepository) this.target;
                String number = (String) eventSnd2;
                contactTask.socialItem.set(number, time);
                return;
            }
            default: {
                LocalDeviceRepository hub = (LocalDeviceRepository) this.target;
                DeviceIdentity identity = (DeviceIdentity) eventSnd2;
                // Identities that are not resolved are ignored.
                if (identity.isResolved()) {
                    DeviceRegistry registry = (DeviceRegistry) hub.context;
                    String address = identity.record.name;
                    PropertyContainer entry = (PropertyContainer) ((ConcurrentHashMap) ((AppSessionManager) registry).fourth)
                            .get(StringUtil.hexToInt(address));
                    long time = this.time;
                    if (entry != null) {
                        identity.waiting = entry.isValidAt(PairingStatus.WAITING, time);
                        identity.token = entry.isValidAt(PairingStatus.TOKEN, time);
                    }

                    if (identity.active) {
                        // An active identity always counts as waiting, whatever the entry says.
                        identity.waiting = true;
                    }

                    // The device is stored before responses are published and polling restarts, so
                    // both of those see the updated identity.
                    hub.putDevice(identity, time);
                    hub.publishIdentityResponses(time);
                    hub.restartPolling();
                }
                return;
            }
        }

    }
}
