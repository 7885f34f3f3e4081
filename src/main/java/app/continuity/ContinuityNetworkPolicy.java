package app.continuity;

import app.media.MediaProfile;

import java.util.List;

public final class ContinuityNetworkPolicy extends MediaProfile {
    @Override
    public final String toString() {
        // The output uses short codes for the fields. DA shows the number of items rather than the
        // items themselves.
        return "ContinuityNetworkPolicyWrapper{TY = " + this.width + ", TO = " + this.height + ", DA = " + super.countItems() + ", DC = " + this.frameRate + ", RI = " + this.sampleRate + ", IS = " + this.enabled + ", AP = " + this.mimeType + "}";
    }

    public ContinuityNetworkPolicy(int width, int height, List items, int frameRate, int sampleRate, boolean enabled, String mimeType) {
        super(width, height, items, frameRate, sampleRate, enabled, mimeType);
    }
}
