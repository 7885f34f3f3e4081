/*
 * One class whose behavior is chosen by the int type set at construction: it serves as a table of
 * key names, a crypto engine factory and a profile-install result logger. getInstance lazily
 * builds a shared type-13 instance and a single-thread executor on a DaemonThreadFactory;
 * submitTask queues work on that executor. The key getters return lower-case snake names for type
 * 7 and upper-case names for every other type. createEngine builds a Cipher for type 11 and a Mac
 * otherwise. onError and onResult2 log under the ProfileInstaller tag, except for type 2, which
 * ignores them.
 */
package app.core;

import android.util.Log;

import app.executor.DaemonThreadFactory;
import app.executor.DelayedTask;
import app.executor.MultiTaskRunnable;
import app.wifi.ProfileCallback;

import aware.AwareController;
import aware.AwareScanner;

import continuity.core.ServiceHolder;

import engine.EngineFactory;

import sca.keystore.KeystoreKeys;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

public final class ProfileInstallerHelper implements ProfileCallback, KeystoreKeys, AwareScanner, AwareController, EngineFactory {
    /**
     * Shared by all instances and assigned only in getInstance, so getInstance must have run
     * before submitTask is called.
     */
    public static ExecutorService executor;
    public static ProfileInstallerHelper INSTANCE;
    /**
     * Read by every switch below: 7, 11 and 2 have their own branches, and all other values take
     * each default branch.
     */
    public final int type;

    public ProfileInstallerHelper(int type) {
        this.type = type;
    }

    /**
     * The first call creates both the instance and the executor; later calls return the same
     * instance and never build a second executor.
     */
    public static ProfileInstallerHelper getInstance() {
        if (INSTANCE == null) {
            final ProfileInstallerHelper helper = new ProfileInstallerHelper(13);
            // The executor is assigned before INSTANCE, so on the calling thread a non-null
            // INSTANCE means executor is already set.
            executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(0));
            INSTANCE = helper;
        }
        return INSTANCE;
    }

    private final void resetState() {
    }

    private final void notifyStatus(int status, Object data) {
    }

    public void submitTask(DelayedTask task) {
        // The task runs inside a MultiTaskRunnable tagged 0. The Future from submit is dropped, so
        // an exception thrown by the task stays inside that Future and is not reported here.
        executor.submit(new MultiTaskRunnable(0, task));
    }

    @Override
    public void setConsumer(final Consumer consumer) {
    }

    /**
     * Every key getter follows this pattern: type 7 returns the lower-case name, and any other
     * type returns the upper-case one. For example, the type-13 singleton returns "ALGORITHM".
     */
    @Override
    public String getAlgorithm() {
        switch (this.type) {
            case 7:
                return "algorithm";
            default:
                return "ALGORITHM";
        }
    }

    @Override
    public String getCertificateKey() {
        switch (this.type) {
            case 7:
                return "irk";
            default:
                return "IRK";
        }
    }

    @Override
    public String getChecksumKey() {
        switch (this.type) {
            case 7:
                return "device_name";
            default:
                return "DEVICE_NAME";
        }
    }

    @Override
    public String getDeviceIdKey() {
        switch (this.type) {
            case 7:
                return "bt_mac_address";
            default:
                return "BT_MAC_ADDRESS";
        }
    }

    @Override
    public String getIndexKey() {
        switch (this.type) {
            case 7:
                return "bytes";
            default:
                return "BYTES";
        }
    }

    @Override
    public String getIvKey() {
        switch (this.type) {
            case 7:
                return "device_type";
            default:
                return "DEVICE_TYPE";
        }
    }

    @Override
    public String getKeyIdKey() {
        switch (type) {
            case 7:
                return "device_details";
            default:
                return "DEVICE_DETAILS";
        }
    }

    @Override
    public String getMessageKey() {
        switch (this.type) {
            case 7:
                return "model_code";
            default:
                return "MODEL_CODE";
        }
    }

    @Override
    public String getNonceKey() {
        switch (this.type) {
            case 7:
                return "device_model";
            default:
                return "DEVICE_MODEL";
        }
    }

    @Override
    public String getPackageNameKey() {
        switch (this.type) {
            case 7:
                return "app_id";
            default:
                return "APP_ID";
        }
    }

    @Override
    public String getResultKey() {
        switch (this.type) {
            case 7:
                return "certificate";
            default:
                return "CERTIFICATE";
        }
    }

    @Override
    public String getSessionKey() {
        switch (this.type) {
            case 7:
                return "iv";
            default:
                return "IV";
        }
    }

    @Override
    public String getTokenKey() {
        switch (this.type) {
            case 7:
                return "revision";
            default:
                return "REVISION";
        }
    }

    @Override
    public String getUserKey() {
        switch (this.type) {
            case 7:
                return "create_time";
            default:
                return "CREATE_TIME";
        }
    }

    @Override
    public String getValueKey() {
        switch (this.type) {
            case 7:
                return "signature";
            default:
                return "SIGNATURE";
        }
    }

    @Override
    public String getVersionKey() {
        switch (this.type) {
            case 7:
                return "key_chain_type";
            default:
                return "KEY_CHAIN_TYPE";
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Type 11 returns a Cipher and every other type a Mac. A null provider uses the JCA provider
     * search, while a non-null one is asked directly. An unknown name raises
     * NoSuchAlgorithmException; for Cipher, a bad padding name raises NoSuchPaddingException. For
     * example, type 13 with "HmacSHA256" and null returns a Mac.
     */
    @Override
    public Object createEngine(String name, Provider providerOrNull) throws NoSuchAlgorithmException, NoSuchPaddingException {
        switch (this.type) {
            case 11:
                if (providerOrNull == null) {
                    return Cipher.getInstance(name);
                }
                return Cipher.getInstance(name, providerOrNull);
            default:
                if (providerOrNull == null) {
                    return Mac.getInstance(name);
                }
                return Mac.getInstance(name, providerOrNull);
        }
    }

    @Override
    public void onError() {
        // Type 2 drops the callback; any other type logs the compressed-profile diagnostic at
        // debug level.
        switch (this.type) {
            case 2:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void onResult2(int resultCode, Object data) {
        switch (this.type) {
            case 2:
                break;
            default:
                String resultMessage;
                // Maps the code to its label. Code 9 and any unlisted code get the empty string;
                // for example, 4 logs RESULT_NOT_WRITABLE at debug level.
                switch (resultCode) {
                    case 1:
                        resultMessage = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        resultMessage = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        resultMessage = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        resultMessage = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        resultMessage = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        resultMessage = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        resultMessage = "";
                        break;
                }
                // Codes 6, 7 and 8 are logged as errors, with data cast to Throwable, so for those
                // codes data must be a Throwable or null or the cast throws.
                if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
                    Log.e("ProfileInstaller", resultMessage, (Throwable) data);
                    break;
                }
                Log.d("ProfileInstaller", resultMessage);
                break;
        }
    }

    /**
     * The ServiceHolder is not kept. The instance gets type 15, which takes the default branch in
     * every switch.
     */
    public ProfileInstallerHelper(ServiceHolder serviceHolder) {
        this.type = 15;
    }
}
