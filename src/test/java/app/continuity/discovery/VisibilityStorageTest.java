/*
 * Tests PhoneVisibilityRepository, taken from the ServiceContainer that NetworkUtil.getInstance
 * builds. NetworkUtil.instance is cleared before each test so every test starts from a fresh
 * repository. SharingProvider, registered under the sharing app's authority, answers the
 * repository's content queries from a static path-to-value map. The tests cover writing the level
 * to a global setting, caching values read from the provider until an explicit load or an
 * airplane-mode broadcast, and how resolveVisibility maps a raw value, an account and airplane
 * mode to a level.
 */
package app.continuity.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

/**
 * The phone's visibility level: where it is stored (the global setting), how the sharing app's
 * settings are read into it, and how a raw setting value resolves to a level.
 */
@RunWith(RobolectricTestRunner.class)
public class VisibilityStorageTest {
    /**
     * The Settings.Global key the level is written to; setting() reads it back.
     */
    private static final String SETTING = "mcf_quick_share_visibility";

    /** A provider that answers one row (first column) by path; the sharing app and account agent tests use it. */
    public static class SharingProvider extends ContentProvider {
        /**
         * Static, so a test can fill it before the provider instance exists; setUp clears it
         * because it outlives each test.
         */
        public static final Map<String, Object> values = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the path is looked up; the projection, selection and sort arguments are
            // ignored.
            Object value = values.get(uri.getPath());
            // An unknown path gives a null cursor, so the repository sees no row at all rather
            // than an empty one.
            if (value == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"settings_value"});
            cursor.addRow(new Object[] {value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Without this reset, a container and repository cached by an earlier test would carry
        // over its loaded level.
        NetworkUtil.instance = null;
        SharingProvider.values.clear();
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority the repository queries, so its reads reach
        // the values map.
        Robolectric.setupContentProvider(SharingProvider.class, "com.samsung.android.sharelive.external");
    }

    private PhoneVisibilityRepository repository() {
        return ((ServiceContainer) NetworkUtil.getInstance(app)).getCallbackSender();
    }

    private int setting() {
        // -1 means the setting was never written.
        return Settings.Global.getInt(app.getContentResolver(), SETTING, -1);
    }

    @Test
    public void theGlobalSettingIsRewrittenOnlyOnAChange() {
        PhoneVisibilityRepository repository = repository();
        // CONTACTS_ONLY is written as 1 to the global setting.
        repository.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.CONTACTS_ONLY);
        assertEquals(1, setting());
        // The setting is overwritten to 9 and the same level is applied again; because 9 survives,
        // the repository compares against its own current level rather than the stored setting
        // before writing.
        Settings.Global.putInt(app.getContentResolver(), SETTING, 9);
        repository.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.CONTACTS_ONLY);
        assertEquals(9, setting());
        repository.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.NO_ONE);
        // A real change, here to NO_ONE, is written as 0 and becomes the level getVisibilityType
        // returns.
        assertEquals(0, setting());
        assertEquals(VisibilityLevel.NO_ONE, repository.getVisibilityType());
    }

    @Test
    public void theLevelIsLoadedOnceFromTheSharingAppSettings() {
        // Item 1 on and item 2 off load as EVERYONE on the first read, which also writes the
        // global setting.
        SharingProvider.values.put("/exsettings/1", 1);
        SharingProvider.values.put("/exsettings/2", 0);
        PhoneVisibilityRepository repository = repository();
        assertEquals(VisibilityLevel.EVERYONE, repository.getVisibilityType());
        assertEquals(1, setting());
        SharingProvider.values.put("/exsettings/2", 1);
        // The provider now says item 2 is on, yet the cached level is still returned; only
        // loadVisibilityType reads the provider again, giving CONTACTS_ONLY.
        assertEquals(VisibilityLevel.EVERYONE, repository.getVisibilityType());
        assertEquals(VisibilityLevel.CONTACTS_ONLY, repository.loadVisibilityType());
        // Item 2 counts only while item 1 is on.
        SharingProvider.values.put("/exsettings/1", 0);
        assertEquals(VisibilityLevel.NO_ONE, repository.loadVisibilityType());
    }

    @Test
    public void switchingAirplaneModeReloadsTheStoredLevel() throws InterruptedException {
        SharingProvider.values.put("/exsettings/1", 1);
        SharingProvider.values.put("/exsettings/2", 1);
        PhoneVisibilityRepository repository = repository();
        // The main looper is drained so work posted by this update runs before the airplane-mode
        // broadcast.
        repository.updateVisibilityType(SessionMode.APPLICATION, VisibilityLevel.EVERYONE);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // The change is handled after SETTING_CHANGE_DELAY (1 s).
        for (int i = 0; i < 60 && repository.getVisibilityType() == VisibilityLevel.EVERYONE; i++) {
            // The loop polls for up to 60 × 50 ms = 3 s, draining the looper each time so the
            // delayed reload can run; the reload reads both items as on and yields CONTACTS_ONLY.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(VisibilityLevel.CONTACTS_ONLY, repository.getVisibilityType());
    }

    @Test
    public void thePrivateNumberIsReadOnceFromTheSharingApp() {
        // The number is read once; the later value "+8299" is ignored because the first answer is
        // kept.
        SharingProvider.values.put("/privacy/privateNumber", "+8210");
        PhoneVisibilityRepository repository = repository();
        assertEquals("+8210", repository.getPrivateNumber());
        SharingProvider.values.put("/privacy/privateNumber", "+8299");
        assertEquals("+8210", repository.getPrivateNumber());
    }

    @Test
    public void otherValuesShowOnlyMyDevicesToASignedInVisiblePhone() {
        PhoneVisibilityRepository repository = repository();
        // With no account, raw 0 gives EVERYONE, 1 gives CONTACTS_ONLY, and -1 gives NO_ONE even
        // when the supplier returns true.
        assertEquals(VisibilityLevel.EVERYONE, repository.resolveVisibility(0, () -> false));
        assertEquals(VisibilityLevel.CONTACTS_ONLY, repository.resolveVisibility(1, () -> false));
        assertEquals(VisibilityLevel.NO_ONE, repository.resolveVisibility(-1, () -> true));

        // A new container is needed so the repository is built after the account below exists.
        NetworkUtil.instance = null;
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.osp.app.signin"));
        repository = repository();
        // With a signed-in account, the same -1 and true that gave NO_ONE above now give
        // MY_DEVICE_ONLY; an unmapped raw value such as 2 still gives NO_ONE.
        assertEquals(VisibilityLevel.MY_DEVICE_ONLY, repository.resolveVisibility(-1, () -> true));
        assertEquals(VisibilityLevel.NO_ONE, repository.resolveVisibility(2, () -> false));

        // Airplane mode switched on later reaches the repository through its broadcast.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Once airplane mode is on, -1 with true falls back to NO_ONE even though an account is
        // signed in.
        assertEquals(VisibilityLevel.NO_ONE, repository.resolveVisibility(-1, () -> true));
    }
}
