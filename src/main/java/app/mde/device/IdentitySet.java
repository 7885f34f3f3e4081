package app.mde.device;

import java.util.Arrays;

/**
 * The identity responses to advertise: entries[0] for primary mode, entries[1] otherwise.
 */
public class IdentitySet {
    public static final IdentitySet EMPTY = new IdentitySet(IdentityEntry.EMPTY, IdentityEntry.EMPTY);

    public final IdentityEntry[] entries;

    public IdentitySet(IdentityEntry primary, IdentityEntry secondary) {
        this.entries = new IdentityEntry[]{primary, secondary};
    }

    /** The slot for primary mode (true) or the other slot holds at least one device. */
    public boolean hasEntry(boolean primary) {
        return entries[primary ? 0 : 1].present;
    }

    /** Something is being advertised in that slot, so the responder must keep running. */
    public boolean isActive(boolean primary) {
        return hasEntry(primary);
    }

    /** The same as isActive: the slot for the screen state (on: primary) has devices. */
    public boolean matches(boolean primary) {
        return isActive(primary);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdentitySet && Arrays.equals(entries, ((IdentitySet) o).entries);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(entries);
    }

    @Override
    public String toString() {
        return "IdentitySet{" + entries[0] + ", " + entries[1] + "}";
    }
}
