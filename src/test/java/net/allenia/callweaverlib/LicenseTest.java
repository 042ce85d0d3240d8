/*
 * Tests the register screen and LicenseManager under two identities: the app itself, and
 * storeBuild. storeBuild is a ContextWrapper that reports the store package name and hands every
 * other call to the app. Trial length is checked by writing a past time into the system settings
 * under the key named by R.string.register_id, instead of waiting.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 and 16: the register screen, and the licence and trial rules behind it. */
@RunWith(AppRunner.class)
public class LicenseTest {
    private Context app;
    /** The same app installed as the store build. */
    private Context storeBuild;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // Only getPackageName is overridden, so preferences, settings and resources are still the
        // app's.
        storeBuild = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "net.allenia.store.callweaver";
            }
        };
    }

    private String register(RegisterActivity screen, String key) {
        ((EditText) screen.findViewById(R.id.register_key)).setText(key);
        screen.findViewById(R.id.register_button).performClick();
        // The screen answers each key with a dialog, and that dialog's title is the result.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void registerScreenShowsTheAccountAndRefusesAKeyThatIsNotValid() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@mail.example", "com.google"));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("me@mail.example", ((TextView) screen.findViewById(R.id.register_imei)).getText().toString());
        // The days field shows 0 for this build.
        assertEquals("0", ((TextView) screen.findViewById(R.id.register_days)).getText().toString());
        // Keys of two digits and of five digits are both refused.
        assertEquals("Not registered", register(screen, "12"));
        assertEquals("Not registered", register(screen, "12345"));
    }

    @Test
    public void storeBuildHasTwelveTrialDaysThenNone() {
        LicenseManager licence = new LicenseManager();
        assertEquals(12, licence.getTrialDaysLeft(storeBuild));
        // Thirteen days in milliseconds is 1,123,200,000, computed as a long. That is one day past
        // the 12-day trial, and the days left come back as 0, not -1.
        long thirteenDaysAgo = System.currentTimeMillis() - 13L * 24 * 60 * 60 * 1000;
        Settings.System.putLong(app.getContentResolver(), app.getString(R.string.register_id), thirteenDaysAgo);
        assertEquals(0, licence.getTrialDaysLeft(storeBuild));
    }

    @Test
    public void storeBuildRefusesAWrongKeyAndFullBuildIsUnlicensed() {
        LicenseManager licence = new LicenseManager();
        licence.storeKey(storeBuild, 12345);
        // true is the flag CallWeaver reads as "not licensed"
        assertTrue(licence.isRegistered(storeBuild, 1));
        assertTrue(licence.isRegistered(app, 0));
    }
}
