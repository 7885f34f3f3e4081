/*
 * Immutable binding key holding a name, an index and a ScreenState; the label argument is not
 * stored.
 */
package app.continuity;

import app.media.BindingKey;

public final class TaggedValue implements BindingKey {
    public final String name;
    public final int index;
    public final ScreenState details;

    public TaggedValue(String name, int index, String label, ScreenState details) {
        this.name = name;
        this.index = index;
        this.details = details;
    }
}
