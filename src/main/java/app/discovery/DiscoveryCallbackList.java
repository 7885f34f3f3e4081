/*
 * Remote callback list that does not handle death notices inline but posts a TaskRunner of kind 4
 * to the discovery service's handler.
 */
package app.discovery;

import app.connection.TaskRunner;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;

public final class DiscoveryCallbackList extends RemoteCallbackList {
    public final DeviceDiscoveryService service;

    public DiscoveryCallbackList(DeviceDiscoveryService deviceDiscoveryService) {
        this.service = deviceDiscoveryService;
    }

    @Override
    public final void onCallbackDied(IInterface iInterface, Object obj) {
        // Both arguments are ignored.
        this.service.handler.post(new TaskRunner(4, this));
    }
}
