/*
 * Specializes MediaProfile only for its debug string; the constructor passes every argument
 * unchanged to the parent.
 */
package app.continuity;

import app.media.MediaProfile;

import java.util.List;

public final class ContinuityNetworkPolicy extends MediaProfile {
    @Override
    public final String toString() {
        // DA is read through the parent's countItems() rather than a field, so it reflects the
        // item list at print time.
        return "ContinuityNetworkPolicyWrapper{TY = " + this.width + ", TO = " + this.height + ", DA = " + super.countItems() + ", DC = " + this.width1 + ", RI = " + this.width2 + ", IS = " + this.active + ", AP = " + this.height1 + "}";
    }

    public ContinuityNetworkPolicy(int width, int height, List items, int frameRate, int sampleRate, boolean enabled, String mimeType) {
        super(width, height, items, frameRate, sampleRate, enabled, mimeType);
    }
}
