/*
 * Bundles several unrelated jobs in one Runnable so each can be posted to an executor, with kind
 * chosen at construction and the three Object fields holding that job's inputs. Kind 0 removes a
 * lost device from ContinuityDiscoveryRepository, kind 1 parses a custom action into a Decision
 * and answers through the connection manager, kind 2 binds the continuity service, kind 3 starts
 * an EmojiCompat font load, and any other kind attaches to Wi-Fi Aware. Each run casts the fields
 * the way its kind expects, so a mismatched constructor call fails with ClassCastException at run
 * time.
 */
package continuity.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.aware.WifiAwareManager;
import android.util.Log;

import androidx.appcompat.widget.w0_2;
import androidx.emoji2.text.j_2;
import androidx.emoji2.text.o_2;
import androidx.emoji2.text.p_2;

import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.connection2.ConnectionManager;
import app.core.AttachAction;
import app.discovery.RemoteServiceStub;
import app.bytes.ByteArrayUtils;
import app.events.ContinuityDeviceEvent;
import app.algorithm.AlgorithmUtils;
import app.mde.device.Decision;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.StringUtil;
import app.wifi.aware.AwareAttachCallback;
import app.wifi.aware.AwareAttachManager;

import continuity.ContinuityAdapter;
import continuity.core.CommandDispatchTask;
import continuity.core.ServiceConnectionImpl;
import continuity.core.SharedState;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import java.util.concurrent.ThreadPoolExecutor;

// kind selects which of the bundled tasks runs.
public final class DiscoveryTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Always kind 1, holding the stub, the action text and the extra bytes.
     */
    public DiscoveryTask(RemoteServiceStub remoteServiceStub, String action, byte[] extras) {
        this.kind = 1;
        this.first = remoteServiceStub;
        this.second = action;
        this.third = extras;
    }

    /**
     * Arguments come in the order first, third, second; the repository passes (itself, event,
     * cause, 0), so kind 0 reads the event from third and the cause from second.
     */
    public DiscoveryTask(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                ContinuityDiscoveryRepository continuityDiscoveryRepository = (ContinuityDiscoveryRepository) this.first;
                continuityDiscoveryRepository.removeDevice((ContinuityDeviceEvent) this.third, (String) this.second);
                break;
            case 1:
                RemoteServiceStub remoteServiceStub = (RemoteServiceStub) this.first;
                String str = (String) this.second;
                byte[] extras = (byte[]) this.third;
                ConnectionManager connectionManager = ((DeviceConnectionService) remoteServiceStub.target).connectionManager;
                Decision decision = Decision.EMPTY;
                try {
                    // The action must be "number;name"; e.g. "3;tv" with extras {0, 5, 9} gives
                    // Decision(3, 5, 9, "tv"), while parts beyond the second and extras[0] are
                    // ignored.
                    String[] parts = str != null ? str.split(";") : null;
                    if (parts != null && parts.length >= 2 && extras != null) {
                        String name = parts[1];
                        int i = Integer.parseInt(parts[0]);
                        byte third = 0;
                        // Missing extra bytes default to 0: a one-byte array yields 0 and 0, and a
                        // two-byte array sets only the second value.
                        byte second = extras.length > 1 ? extras[1] : (byte) 0;
                        if (extras.length > 2) {
                            third = extras[2];
                        }
                        decision = new Decision(i, second, third, name);
                    } else {
                        AppLog.error("Answer", "createFromCustomAction", "unknown " + str + ", extras=" + StringUtil.toHex(extras));
                    }
                } catch (Exception unused) {
                    AppLog.error("Answer", "createFromCustomAction", "fail to parse " + str);
                }
                connectionManager.deviceRegistry.sendAnswer(decision);
                break;
            case 2:
                ContinuityAdapter continuityAdapter = (ContinuityAdapter) this.first;
                AttachAction taskHolder = (AttachAction) this.third;
                Context context = (Context) this.second;
                SdkLog.info("ContinuityAdapterImpl", "bindService", "-");
                // The guards run in order: an uninitialized shared state dispatches
                // CommandDispatchTask with 2, a service state other than 0 dispatches it with 3,
                // and a missing PackageManager only logs, with no callback.
                if (SharedState.state.state == 0) {
                    SdkLog.error("ContinuityAdapterImpl", "bindService", "Please initialize first");
                    ExecutorUtil.dispatch(new CommandDispatchTask(taskHolder, 2));
                } else if (continuityAdapter.serviceState != 0) {
                    SdkLog.error("ContinuityAdapterImpl", "bindService", "invalid service state " + continuityAdapter.serviceState);
                    ExecutorUtil.dispatch(new CommandDispatchTask(taskHolder, 3));
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager == null) {
                        Log.e(StringUtils.concat(new StringBuilder(), SdkLog.tagPrefix, "ContinuityAdapterImpl"), "bindService - packageManager is null");
                    } else {
                        continuityAdapter.serviceConnection = new ServiceConnectionImpl(continuityAdapter, context, taskHolder);
                        // A matching signature (0 is PackageManager.SIGNATURE_MATCH) selects the
                        // private start action and service; otherwise the public action and public
                        // service component are used, and both carry the caller's package name.
                        Intent privateServiceIntent = packageManager.checkSignatures("com.samsung.android.mcfds", context.getPackageName()) == 0 ? new Intent("com.samsung.android.mcfds.ACTION_START_FROM_CONTINUITY_SDK") : null;
                        if (privateServiceIntent == null) {
                            SdkLog.debug("ContinuityAdapterImpl", "createStartIntent", "public");
                            privateServiceIntent = new Intent("com.samsung.android.mcfds.ACTION_ACCESS_FROM_CONTINUITY_SDK");
                            privateServiceIntent.setComponent(new ComponentName("com.samsung.android.mcfds", "com.samsung.android.mcfds.McfDeviceSyncPublicService"));
                            privateServiceIntent.putExtra("Caller", context.getPackageName());
                        } else {
                            privateServiceIntent.setComponent(new ComponentName("com.samsung.android.mcfds", "com.samsung.android.mcfds.McfDeviceSyncService"));
                            privateServiceIntent.putExtra("Caller", context.getPackageName());
                        }
                        // Signatures are checked a second time for the bind flags: a match binds
                        // with 0, any other result with 1, which is Context.BIND_AUTO_CREATE.
                        int signatureCheck = packageManager.checkSignatures("com.samsung.android.mcfds", context.getPackageName());
                        int flags = 1;
                        if (signatureCheck == 0) {
                            flags = 0;
                        }
                        if (context.bindService(privateServiceIntent, continuityAdapter.serviceConnection, flags)) {
                            SdkLog.info("ContinuityAdapterImpl", "bindService", "start bindService");
                            // State 2 is recorded only once bindService returns true.
                            continuityAdapter.serviceState = 2;
                            return;
                        }
                        SdkLog.error("ContinuityAdapterImpl", "bindService", "fail bindService");
                        // On failure the connection is unbound and dropped and the state goes back
                        // to 0, so a later bind passes the state guard; CommandDispatchTask with 4
                        // reports the failure.
                        context.unbindService(continuityAdapter.serviceConnection);
                        continuityAdapter.serviceConnection = null;
                        continuityAdapter.serviceState = 0;
                        ExecutorUtil.dispatch(new CommandDispatchTask(taskHolder, 4));
                        return;
                    }
                }
                break;
            case 3:
                w0_2 loader = (w0_2) this.first;
                AlgorithmUtils algorithmUtils = (AlgorithmUtils) this.third;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.second;
                try {
                    // A missing font configuration is thrown inside the try, so it ends in the
                    // same catch as any other error.
                    p_2 config = ByteArrayUtils.createFontConfig((Context) loader.K);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    o_2 metadataLoader = (o_2) config.a;
                    // The executor is assigned while holding metadataLoader.M as the monitor,
                    // before the load is handed the callback.
                    synchronized (metadataLoader.M) {
                        metadataLoader.O = threadPoolExecutor;
                    }
                    config.a.e(new j_2(algorithmUtils, threadPoolExecutor));
                    break;
                } catch (Throwable th) {
                    // On any failure the callback receives the error and the executor is shut
                    // down, so its threads do not outlive the failed load.
                    algorithmUtils.onLoadFailed(th);
                    threadPoolExecutor.shutdown();
                    break;
                }
            default:
                AwareAttachManager awareAttachManager = (AwareAttachManager) this.first;
                StringBuilder sb = (StringBuilder) this.third;
                WifiAwareManager wifiAwareManager = (WifiAwareManager) this.second;
                // Attaches only when requests are waiting and no session exists yet, so repeated
                // posts do not start a second attach; the callback runs on the worker's main
                // handler.
                if (!awareAttachManager.requests.isEmpty() && awareAttachManager.wifiAwareSession == null) {
                    AppLog.info("AwareAttach", "attachImpl", sb.append(", calling attach()").toString());
                    wifiAwareManager.attach(new AwareAttachCallback(awareAttachManager), awareAttachManager.workerSettings.mainHandler);
                }
                break;
        }
    }
}
