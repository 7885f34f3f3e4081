/*
 * Builds ObserverJobService under Robolectric and feeds it hand-made job parameters. It then
 * checks both effects of one run. The first is a triggered broadcast whose job type comes from the
 * URI that changed. The second is a new pending job under the same id that keeps the feature extra
 * and watches more than the one URI that fired.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * A content-change job run tells the receiver what changed and schedules the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverJobServiceTest {

    private static JobParameters params(Uri trigger, int feature) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("jobFeature", feature);
        // The job id here is the one later looked up among pending jobs. The single trigger URI
        // and the settings authority are what the parameters report as the triggered content
        // change.
        return new JobParameters(null, null, 1008891012, extras, null, null, 0, false, false, false,
                new Uri[]{trigger}, new String[]{"settings"}, null);
    }

    @Before
    public void forgetTheSchedulerOfEarlierTests() {
        // The service caches the scheduler in a static field; each test runs in a new application.
        ObserverJobService.jobScheduler = null;
    }

    @Test
    public void airplaneModeChangeIsBroadcastAndTheJobRescheduled() {
        ObserverJobService service = Robolectric.buildService(ObserverJobService.class).create().get();
        // Returning false means the run finished its work synchronously, so nothing is still
        // pending when the broadcasts and the scheduler are checked.
        assertFalse(service.onStartJob(params(ObserverJobService.bluetoothOnUri, 1)));

        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is inspected, so anything sent earlier while the service was
        // being created does not affect the assertions.
        Intent triggered = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.mdx.kit.ACTION_JOB_SERVICE_TRIGGERED", triggered.getAction());
        assertEquals(2, triggered.getIntExtra("jobType", 0));

        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(1008891012);
        assertNotNull(job);
        // The rescheduled job watches two content URIs, one more than the single trigger URI
        // passed in.
        assertEquals(2, job.getTriggerContentUris().length);
        assertEquals(1, job.getExtras().getInt("jobFeature"));
    }
}
