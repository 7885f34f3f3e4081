package app.mde.device;

import java.util.Arrays;

/** The hub's answer to a ContactQuery: whether and as whom the requester is known. */
public final class ContactMatch {
    public static final ContactMatch NONE = new ContactMatch(null, Owner.NOBODY, false);

    public final ContactQuery device;
    public final Owner owner;
    public final boolean allowedOffScreen;

    public ContactMatch(ContactQuery device, Owner owner, boolean allowedOffScreen) {
        this.device = device;
        this.owner = owner;
        this.allowedOffScreen = allowedOffScreen;
    }

    public boolean isValid() {
        return this.device != null && this.owner != Owner.NOBODY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactMatch && ((ContactMatch) o).owner == this.owner && ((ContactMatch) o).device != null
                && this.device != null && ((ContactMatch) o).device.address.equals(this.device.address)
                && Arrays.equals(((ContactMatch) o).device.accountHash, this.device.accountHash);
    }

    @Override
    public int hashCode() {
        return this.device == null ? 0 : 31 * this.device.address.hashCode() + Arrays.hashCode(this.device.accountHash) + this.owner.ordinal();
    }

    /** Whose device asked; ANYONE is a stranger while this device is visible to everyone. */
    public enum Owner {
        NOBODY, SELF, KNOWN, ANYONE;

        public boolean isSelf() {
            return this == SELF;
        }
    }
}
