package app.holders;

import app.continuity.ScreenState;

/**
 * Pairs a screen state with an associated object.
 */
public final class SourcePair {

    /**
     * The constructor's label becomes first and its value becomes second; neither is null-checked.
     */
    public final ScreenState first;
    public final Object second;

    public SourcePair(ScreenState label, Object value) {
        this.first = label;
        this.second = value;
    }
}
