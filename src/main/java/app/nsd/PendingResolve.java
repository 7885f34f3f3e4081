/*
 * Holds one queued resolve request: the service to resolve and the callback that will receive its
 * result.
 */
package app.nsd;

import android.net.nsd.NsdServiceInfo;

public final class PendingResolve {

    public final NsdServiceInfo serviceInfo;
    public final ResolveCallback resolveListener;

    public PendingResolve(NsdServiceInfo nsdServiceInfo, ResolveCallback resolveCallback) {
        this.serviceInfo = nsdServiceInfo;
        this.resolveListener = resolveCallback;
    }
}
