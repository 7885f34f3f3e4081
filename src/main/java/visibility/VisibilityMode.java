package visibility;

/** Who may see this phone; same order as app.mde.device.VisibilityLevel. */
public enum VisibilityMode {
    NO_ONE, MY_DEVICE_ONLY, CONTACTS_ONLY, EVERYONE
}
