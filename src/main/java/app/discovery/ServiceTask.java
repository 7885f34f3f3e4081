/*
 * Runs one of two jobs for a DeviceConnectionService, chosen by kind. Kind 0 is an idle check that
 * calls stopSelf only when every condition shows the service idle. Otherwise the check re-posts
 * the service's stopTask on the main handler for another 60 seconds. Any other kind creates the
 * notification channel and promotes the service to the foreground. Both rescheduling spots share
 * the service's mainHandler and stopTask, and each removes the pending copy before posting again.
 */
package app.discovery;

import app.connection.SamsungAccountRepository;
import app.connection2.ConnectionManager;
import app.device3.GnssMonitorRepository;
import app.mde.device.MessageKind;
import app.session.AppSessionManager;
import app.util.AppLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.mdx.kit.QuickShareApplication;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.registry.DeviceRegistry;

public final class ServiceTask implements Runnable {

    /**
     * 0 selects the idle/stop check; every other value selects the foreground-notification path.
     */
    public final int kind;

    public final DeviceConnectionService service;

    public ServiceTask(DeviceConnectionService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                int defaultValue = DeviceConnectionService.DEFAULT_VALUE;
                DeviceConnectionService service = this.service;
                // Throws NullPointerException here if the service is null, before any notification
                // work starts.
                service.getClass();

                // Any exception from channel creation or startForeground is caught and logged, so
                // a failure only leaves the service without foreground status.
                try {
                    NotificationManager manager = (NotificationManager) service.getSystemService("notification");
                    // With no NotificationManager the task returns without promoting the service.
                    if (manager != null) {
                        NotificationChannel channel = new NotificationChannel("mcfqs_foreground", "MCFQS", 3);
                        manager.createNotificationChannel(channel);
                        AppLog.info("DeviceConnectionService", "startForeground", "channelId=1025362928");
                        Notification.Builder builder = new Notification.Builder(service, "mcfqs_foreground");
                        // The same number serves as notification id and PendingIntent request
                        // code; the notification is ongoing, never auto-cancelled, alerts only
                        // once and hides its timestamp.
                        service.startForeground(1025362928, builder.setContentTitle(service.getString(2131623966)).setContentText(service.getString(2131623966)).setSmallIcon(2131165271).setContentIntent(PendingIntent.getActivity(service, 1025362928, new Intent(service, QuickShareApplication.class), 67108864)).setAutoCancel(false).setOngoing(true).setOnlyAlertOnce(true).setShowWhen(false).build());
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("DeviceConnectionService", "startForeGround", e);
                }
                return;
            }
            case 0: {
                // While discovery is running the service must stay up, so the stop check is only
                // pushed back.
                AtomicBoolean running = (AtomicBoolean) this.service.runState.running;
                if (running.get()) {
                    AppLog.debug("DeviceConnectionService", "StopRunnable", "discoveryService is running");
                    Handler handler = this.service.mainHandler;
                    ServiceTask stopTask = this.service.stopTask;
                    // Clearing any pending stopTask first keeps repeated checks from stacking up
                    // extra copies on the handler.
                    handler.removeCallbacks(stopTask);
                    handler.postDelayed(stopTask, 60000L);
                } else {
                    ConnectionManager manager = this.service.connectionManager;
                    // Stopping needs all of: view model not busy, GNSS monitoring not started, no
                    // account state and an empty third map in the session manager; failing any one
                    // falls through to rescheduling.
                    if (!manager.viewModel.isBusy() && !((GnssMonitorRepository) manager.preferences).gnssStarted) {
                        boolean signedIn = false;
                        SamsungAccountRepository account = manager.connectionListener;
                        // A non-null state, read while holding the account's lock, counts as
                        // signed in and keeps the service alive.
                        synchronized (account.lock) {
                            if (account.state != null) {
                                signedIn = true;
                            }
                        }

                        if (!signedIn) {
                            DeviceRegistry registry = manager.repository;
                            MessageKind messageKind = MessageKind.UNKNOWN;
                            AppSessionManager sessionManager = (AppSessionManager) registry;
                            sessionManager.getClass();
                            // Example: view model idle, GNSS off, null account state and an empty
                            // map stop the service; a single map entry reschedules the check
                            // instead.
                            if (((ConcurrentHashMap) sessionManager.third).size() == 0) {
                                AppLog.debug("DeviceConnectionService", "StopRunnable", "call stopSelf");
                                this.service.stopSelf();
                                return;
                            }
                        }
                    }

                    Handler handler = this.service.mainHandler;
                    ServiceTask stopTask = this.service.stopTask;
                    handler.removeCallbacks(stopTask);
                    handler.postDelayed(stopTask, 60000L);
                }
                return;
            }
        }
    }
}
