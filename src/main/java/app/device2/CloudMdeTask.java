/*
 * Carries out account and certificate steps for CloudMdeRepository, with the kind choosing the
 * step. As a consumer it stores results or starts a background retry. As a function it records
 * account info and returns its bytes. As an awaitable source it reads account info or the device
 * certificate from the SDK's device session. The kind 6 retry builds fresh tasks of kinds 1 and 0,
 * so a failed account lookup loops through fetch and timeout, and a success ends in updateAccount.
 */
package app.device2;

import java.util.concurrent.atomic.AtomicInteger;

import android.os.Bundle;

import app.algorithm.AlgorithmUtils;
import app.auth2.ProtocolCallback;
import app.sharing.AwareTaskDispatcher;
import app.config.AppConfig;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.SyncEvent;
import app.task.AwaitableAction;
import app.task.Task;
import sca.keystore.ScaLog;
import sca.keystore.ScaOperation;
import sca.keystore.KeystoreClient;
import app.sdk.account.AccountClient;
import app.social.CloudMdeSdkInterface;
import app.social.ContinuityCallback;
import app.chain.Chain;
import emitters.ConnectionEmitter;
import chain.TimeoutTask;
import app.result.ErrorResult;
import app.tasks.flow.Flowable;
import app.flow.Publisher;
import app.defaults.Timeouts;
import observers.ConsumerObserver;
import schedulers.Threads;
import sources.DelayedTask;
import sources.ErrorDetail;
import app.util.AppLog;

public final class CloudMdeTask implements ObjectConsumer, AwaitableAction, Function2 {
    /**
     * Selects the behaviour in all three interface methods, and the same number means different
     * things in accept and in subscribe.
     */
    public final int kind;
    public final CloudMdeRepository owner;

    public CloudMdeTask(CloudMdeRepository cloudMdeRepository, int kind) {
        this.kind = kind;
        this.owner = cloudMdeRepository;
    }

    @Override
    public void accept(Object obj) {
        CloudMdeRepository cloudMdeRepository = this.owner;
        switch (this.kind) {
            case 0: {
                AccountInfo accountInfo = (AccountInfo) obj;
                // Kind 0 serves as the success consumer of the background retry that kind 6
                // builds.
                cloudMdeRepository.updateAccount("retry", accountInfo);
                return;
            }
            case 3:
                cloudMdeRepository.cachedToken = (String) obj;
                return;
            case 4: {
                Boolean bool = (Boolean) obj;
                // The cache is cleared and signedIn set before RESET is emitted, so RESET
                // listeners read the updated state.
                cloudMdeRepository.clearCache(SyncEvent.ACCOUNT_UPDATED);
                cloudMdeRepository.signedIn = bool;
                cloudMdeRepository.listeners.emit(SyncEvent.RESET);
                return;
            }
            case 6: {
                Throwable th = (Throwable) obj;
                // The counter starts at 1 and is shared with ProtocolCallback, and the first
                // backoff delay is computed from attempt 1.
                AtomicInteger atomicInteger = new AtomicInteger(1);
                AppLog.info("CloudMdeRepository", "retryInBackground", "need retry cause=" + th.getMessage());
                ErrorResult errorResultBackoffDelay = AlgorithmUtils.backoffDelay(atomicInteger.get());
                Task accountTask = new ErrorDetail(1, new CloudMdeTask(cloudMdeRepository, 1)).subscribeOn(Threads.io);
                AppConfig timeout = AppConfig.ACCOUNT_INFO_TIMEOUT;
                TimeoutTask timedTask = accountTask.withTimeout(timeout.timeout, timeout.unit, Threads.timer);
                // With Long.MAX_VALUE as the limit, only Timeouts.RETRY_PREDICATE can stop the
                // loop. Each attempt reruns the account fetch on the io scheduler under
                // ACCOUNT_INFO_TIMEOUT.
                Flowable retrying = new Chain(timedTask, new ProtocolCallback(6, cloudMdeRepository, atomicInteger), 2).toFlowable().retry(Long.MAX_VALUE, Timeouts.RETRY_PREDICATE);
                Task delayedTask = new DelayedTask(1, new Publisher(retrying), errorResultBackoffDelay);
                ConsumerObserver observer = new ConsumerObserver(1, new CloudMdeTask(cloudMdeRepository, 0), new ContinuityCallback(26));
                delayedTask.subscribe(observer);
                // The observer is kept on the repository; success goes to kind 0 and errors go to
                // ContinuityCallback(26).
                cloudMdeRepository.pendingObserver = observer;
                return;
            }
            case 7:
                cloudMdeRepository.cachedKey = (byte[]) obj;
                return;
            // Any other kind acts as an error consumer and drops the cached key.
            default: {
                Throwable th = (Throwable) obj;
                cloudMdeRepository.cachedKey = null;
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        // Records the account before returning only its bytes, so a caller mapping to the id also
        // refreshes the repository's account.
        this.owner.updateAccount("getAccountId", accountInfo);
        return accountInfo.bytes;
    }

    @Override
    public void subscribe(ConnectionEmitter connectionEmitter) {
        CloudMdeRepository cloudMdeRepository = this.owner;
        switch (this.kind) {
            case 1:
                try {
                    AppLog.info("CloudMdeRepository", "getAccountInfo", "calling");
                    // Reads the fingerprint through the primary client's GET_FINGER_PRINT
                    // operation. A missing session or a failed validation leaves deviceId null.
                    AwareTaskDispatcher deviceSession = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).getDeviceSession();
                    String accountName = null;
                    byte[] deviceId;
                    if (deviceSession != null) {
                        KeystoreClient client = (AccountClient) deviceSession.primary;
                        ScaLog.log("User", "getFingerPrint");
                        Bundle request = client.buildRequestBundle();
                        Bundle result = client.invoke(ScaOperation.GET_FINGER_PRINT, request);
                        if (client.validator.isSuccess(result)) {
                            deviceId = result.getByteArray(client.keys.getResultKey());
                        } else {
                            deviceId = null;
                        }
                    } else {
                        deviceId = null;
                    }
                    // The session is fetched again for the name; a null session leaves accountName
                    // null, which is still accepted.
                    AwareTaskDispatcher deviceSession2 = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).getDeviceSession();
                    if (deviceSession2 != null) {
                        accountName = ((AccountClient) deviceSession2.primary).fetchString();
                    }
                    // Only the fingerprint is required: null or empty bytes become an
                    // IllegalStateException sent to onError, like any SDK exception.
                    if (deviceId == null || deviceId.length == 0) {
                        throw new IllegalStateException("Invalid AccountId");
                    }
                    connectionEmitter.onSuccess(new AccountInfo(accountName, deviceId));
                } catch (Exception e) {
                    connectionEmitter.onError(e);
                }
                return;
            default:
                try {
                    AppLog.debug("CloudMdeRepository", "getDeviceCertificate", "start");
                    AwareTaskDispatcher deviceSession3 = ((CloudMdeSdkInterface) cloudMdeRepository.getInterface()).getDeviceSession();
                    // The default kind reads the certificate from the session's secondary client,
                    // and a null session or a null string both end in onError.
                    String certificate = deviceSession3 != null ? ((AccountClient) deviceSession3.secondary).fetchString() : null;
                    if (certificate != null) {
                        connectionEmitter.onSuccess(certificate);
                    } else {
                        connectionEmitter.onError(new IllegalStateException("device certificate is null"));
                    }
                } catch (Exception e2) {
                    connectionEmitter.onError(e2);
                }
                return;
        }
    }
}
