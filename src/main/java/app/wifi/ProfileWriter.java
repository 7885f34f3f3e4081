package app.wifi;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import app.core.ProfileInstallerHelper;

/**
 * Writes the app's baseline ART profile (assets/dexopt/baseline.prof) to the current-profile file
 * and reports the outcome (ProfileInstaller result codes) to a ProfileCallback on the executor.
 */
public final class ProfileWriter {
    /** Profile format 010 (Android 9 to 11): the format the baseline profile is stored in. */
    public static final byte[] LEGACY_KEY = {'0', '1', '0', 0};
    /** Profile format 015 (Android 12 and 13): needs the profile metadata to transcode. */
    public static final byte[] MODERN_KEY = {'0', '1', '5', 0};
    /** Diagnostics that log nothing. */
    public static final ProfileCallback helper = new ProfileInstallerHelper(2);

    public static final int RESULT_INSTALL_SUCCESS = 1;
    public static final int RESULT_UNSUPPORTED_ART_VERSION = 3;
    public static final int RESULT_NOT_WRITABLE = 4;
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    public static final int RESULT_IO_EXCEPTION = 7;
    public static final int RESULT_META_FILE_REQUIRED_BUT_NOT_FOUND = 9;

    private ProfileWriter() {
    }

    public static void install(Context context, Executor executor, ProfileCallback callback, boolean forceWrite) {
        Context app = context.getApplicationContext();
        AssetManager assets = app.getAssets();
        String apkName = new File(app.getApplicationInfo().sourceDir).getName();
        File profile = new File(new File("/data/misc/profiles/cur/0", app.getPackageName()), "primary.prof");
        StandardPlusRepository writer = new StandardPlusRepository(assets, executor, callback, apkName, profile);
        byte[] version = (byte[]) writer.chipHandle;
        if (version == null) {
            writer.dispatch(RESULT_UNSUPPORTED_ART_VERSION, Integer.valueOf(Build.VERSION.SDK_INT));
            return;
        }
        if (!profile.canWrite() && !forceWrite) {
            writer.dispatch(RESULT_NOT_WRITABLE, null);
            return;
        }
        try (FileInputStream in = writer.openUncompressedAsset(assets, "dexopt/baseline.prof")) {
            if (in == null) {
                writer.dispatch(RESULT_BASELINE_PROFILE_NOT_FOUND, null);
                return;
            }
            // Only the stored format can be copied as it is; the newer one needs the metadata.
            if (version != LEGACY_KEY) {
                writer.dispatch(RESULT_META_FILE_REQUIRED_BUT_NOT_FOUND, null);
                return;
            }
            try (FileOutputStream out = new FileOutputStream(profile)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            writer.dispatch(RESULT_INSTALL_SUCCESS, null);
        } catch (IOException e) {
            writer.dispatch(RESULT_IO_EXCEPTION, e);
        }
    }
}
