/*
 * Named set of per-pairing-status time limits with integer flags.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import java.util.EnumMap;

public final class PropertyContainer {
    public final EnumMap<PairingStatus, Long> values = new EnumMap<>(PairingStatus.class);
    public final String name;
    public final int flags;

    @NonNull
    @Override
    public final String toString() {
        // Only the low 24 bits of flags are printed.
        return "PropertyContainer{" + (flags & 0xFFFFFF) + ", " + values.entrySet() + "}";
    }

    public PropertyContainer(final String name, final int flags) {
        this.name = name;
        this.flags = flags;
    }

    public final boolean isValidAt(final PairingStatus state, final long timestamp) {
        Long at = values.get(state);
        // True only when a time is stored for the status and timestamp is not after it: with 1000
        // stored, 1000 passes and 1001 fails.
        return at != null && timestamp <= at;
    }
}
