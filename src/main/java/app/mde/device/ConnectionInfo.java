/*
 * Immutable bundle of what a connection carries after authentication: the command, security
 * context, auth method, device type, response data and two integer values. DEFAULT, built from an
 * empty command whose payload becomes the shared one-byte zero array, is what AuthState starts
 * with.
 */
package app.mde.device;

public final class ConnectionInfo {
    public static final ConnectionInfo DEFAULT = new ConnectionInfo(
        new Command(0, 0, "", new byte[0]),
        SecurityContext.INSTANCE,
        AuthMethod.NONE,
        DeviceType.UNKNOWN_DEVICE,
        AuthResponseData.DEFAULT,
        0,
        0
    );

    public final Command command;
    public final SecurityContext visibility;
    public final AuthMethod authMethod;
    public final DeviceType device;
    public final AuthResponseData settings;
    public final int feature;
    public final int meta;

    /**
     * meta comes before feature here, the reverse of the field order; both are int, so swapped
     * arguments still compile.
     */
    public ConnectionInfo(final Command cmd, final SecurityContext vis, final AuthMethod authMethod, final DeviceType type,
                   final AuthResponseData settings, final int meta, final int feature) {
        this.command = cmd;
        this.authMethod = authMethod;
        this.device = type;
        this.visibility = vis;
        this.settings = settings;
        this.meta = meta;
        this.feature = feature;
    }

    @Override
    public final String toString() {
        return this.command + ", " + this.settings + ", meta=" + this.meta + ", feature=" + this.feature;
    }
}
