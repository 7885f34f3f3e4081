/*
 * Answers the connection_get_connection_status provider call. It reads a device id from the
 * extras, looks up the matching request through a registry fetched lazily from storage, and
 * returns the request's state folded into a small result code under
 * key_get_connection_status_result. Any other method name gets null.
 */
package com.samsung.android.mdx.kit.provider;

import app.netutil.ServiceContainer;

import continuity.provider.AbstractContinuityProvider;

import android.os.Bundle;

import app.mde.device.PeerInfo;

import app.registry.DeviceRegistry;

import app.session.AppSessionManager;

public class ConnectionContentProvider extends AbstractContinuityProvider {

    public DeviceRegistry connectionStatusManager;

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Bundle handleCall(String uri, Bundle extras) {
        DeviceRegistry connectedGatewayIfActive;
        Bundle retBundle;

        if ("connection_get_connection_status".equals(uri)) {
            int result;
            String requestId = extras.getString("key_device_id", null);
            synchronized (lock) {
                if (this.connectionStatusManager == null) {
                    // Fetched once under the shared lock and kept in the field, so every later
                    // call reuses the same registry.
                    this.connectionStatusManager = ((ServiceContainer) getStorage()).getTokenStore();
                }
                connectedGatewayIfActive = this.connectionStatusManager;
            }
            AppSessionManager appSessionManager = (AppSessionManager) connectedGatewayIfActive;
            PeerInfo request = appSessionManager.findRequest(requestId);

            // -1 marks a missing request, so it falls through to result 0.
            int requestStatus = -1;
            if (request != null) {
                requestStatus = request.state;
            }
            // State 0, 1 or 2 gives 1, 3 gives 2, 4 gives 3, and anything else, including -1,
            // gives 0.
            if (requestStatus == 0 || requestStatus == 1 || requestStatus == 2) {
                result = 1;
            } else if (requestStatus == 3) {
                result = 2;
            } else if (requestStatus != 4) {
                result = 0;
            } else {
                result = 3;
            }
            retBundle = new Bundle();
            retBundle.putInt("key_get_connection_status_result", result);
            return retBundle;
        }
        return null;
    }
}
