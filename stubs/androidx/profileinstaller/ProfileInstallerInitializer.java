// Stand-in for androidx.profileinstaller.ProfileInstallerInitializer (served only inside the
// profileinstaller AAR): the start-up initializer that schedules the ART profile install; here it
// only names the caller of app.wifi.ProfileInstallRunnable.
package androidx.profileinstaller;

public class ProfileInstallerInitializer {
}
