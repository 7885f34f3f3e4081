/*
 * Hands a wakeup alarm set by Advertiser.schedule back to the owner's executor by posting
 * TaskRunner(1, owner), the same task that checkTimeout posts.
 */
package app.identity;

import android.app.AlarmManager;

import app.connection.TaskRunner;
import app.device3.ThreadPools;

public final class AdvertisingAlarmListener implements AlarmManager.OnAlarmListener {
    public final Advertiser owner;

    public AdvertisingAlarmListener(Advertiser advertiser) {
        this.owner = advertiser;
    }

    @Override
    public final void onAlarm() {
        ThreadPools pools = this.owner.executor;
        TaskRunner runner = new TaskRunner(1, this.owner);
        pools.postDiscovery(runner);
    }
}
