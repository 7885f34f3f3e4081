/*
 * Holds one attach caller's listener together with its enabled flag; AwareAttachManager stores
 * these under the caller's request id.
 */
package app.wifi.aware;

import app.aware.AttachListener;

public final class AttachRequest {
    public final AttachListener callbacks;
    public boolean enabled;

    public AttachRequest(boolean enabled, AttachListener callbacks) {
        this.enabled = enabled;
        this.callbacks = callbacks;
    }
}
