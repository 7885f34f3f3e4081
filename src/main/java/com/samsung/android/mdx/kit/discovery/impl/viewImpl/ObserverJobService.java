/*
 * Keeps one JobScheduler job that watches the airplane mode setting, and optionally the Bluetooth
 * setting. Each trigger becomes an in-package broadcast. scheduleJob cancels any pending job with
 * the same id, then schedules a fresh one that carries the feature bits in its extras. onStartJob
 * sends the broadcast and calls scheduleJob again with those bits, because a content-trigger job
 * fires only once. The JobScheduler is cached in a static field after the first lookup.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import app.util.AppLog;
import app.util.ConnectionFilter;

import app.netutil.NetworkUtil;

import app.config.AppConfig;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

public class ObserverJobService extends JobService {
    public static JobScheduler jobScheduler;
    public static final Uri airplaneModeUri = Settings.Global.getUriFor("airplane_mode_on");
    public static final Uri bluetoothOnUri = Settings.Global.getUriFor("bluetooth_on");
    private static final String TAG = "ObserverJobService";


    public static void cancelJob(JobScheduler jobScheduler) {
        // A cancel happens only when a pending job matches the filter, and the id cancelled is the
        // one scheduleJob uses.
        if (jobScheduler.getAllPendingJobs().stream().anyMatch(new ConnectionFilter(11))) {
            AppLog.debug(TAG, "cancelJob", "in");
            jobScheduler.cancel(1008891012);
        }
    }

    public static void cancelJobs(JobScheduler jobScheduler) {
        cancelJob(jobScheduler);
    }

    public static void scheduleJob(Service service, int feature) {
        // The scheduler is looked up once and cached for every later call, including the calls
        // from onStartJob.
        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) service.getSystemService(JobScheduler.class);
        }
        JobScheduler jobScheduler2 = jobScheduler;
        if (jobScheduler2 != null) {
            cancelJob(jobScheduler2);
            JobInfo.Builder addTriggerContentUri = new JobInfo.Builder(1008891012, new ComponentName(service, ObserverJobService.class)).setTriggerContentUpdateDelay(AppConfig.CONTENT_UPDATE_DELAY.getValue()).addTriggerContentUri(new JobInfo.TriggerContentUri(airplaneModeUri, 0));
           // Bit 0 of feature adds the Bluetooth URI as a second trigger. For example, feature 1
           // or 3 watches both URIs, while 0 or 2 watches airplane mode only.
           if ((feature & 1) != 0) {
                addTriggerContentUri.addTriggerContentUri(new JobInfo.TriggerContentUri(bluetoothOnUri, 0));
            }
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putInt("jobFeature", feature);
            addTriggerContentUri.setExtras(persistableBundle);
            // 1 is JobScheduler.RESULT_SUCCESS; any other result is logged as a failure.
            if (jobScheduler.schedule(addTriggerContentUri.build()) == 1) {
                AppLog.info(TAG, "scheduleJob", "succeeded, feature=" + feature);
            } else {
                AppLog.error(TAG, "scheduleJob", "failed");
            }
        } else {
            AppLog.error(TAG, "scheduleJob", "null");
        }
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        boolean serviceRunning = ((AtomicBoolean) NetworkUtil.getNetworkStatsStore(this).accountHolder).get();
        AppLog.info(TAG, "onStartJob", "serviceRunning=" + serviceRunning);
        Uri[] triggeredContentUris = jobParameters.getTriggeredContentUris();
        // No broadcast goes out while the shared running flag is true or when the job started
        // without content triggers; the job is rescheduled in every case.
        if (triggeredContentUris != null && !serviceRunning) {
            Intent intent = new Intent("com.samsung.android.mdx.kit.ACTION_JOB_SERVICE_TRIGGERED");
            // Only the first triggered URI sets jobType; if it matches neither URI, the broadcast
            // is sent without a jobType extra.
            if (airplaneModeUri.equals(triggeredContentUris[0])) {
                intent.putExtra("jobType", 1);
           } else if (bluetoothOnUri.equals(triggeredContentUris[0])) {
                intent.putExtra("jobType", 2);
            }
            intent.setPackage("com.samsung.android.mdx.kit");
            sendBroadcast(intent);
        }

        scheduleJob(this, jobParameters.getExtras().getInt("jobFeature", 0));
        // Returns false because all the work finishes synchronously within this call.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
