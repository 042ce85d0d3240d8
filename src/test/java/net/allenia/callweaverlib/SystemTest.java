/*
 * Robolectric tests that drive the app through its application context: they open the about and
 * what's-new screens, deliver a boot broadcast, and read and write the filter content provider.
 * The results are checked through Robolectric shadows, which queue each activity and service the
 * app starts or stops. setUp runs Device.setUp before fetching the application. Each test then
 * reads those queues in the order the app fills them.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11-14: the about and what's-new screens, the start at boot and the filter provider. */
@RunWith(AppRunner.class)
public class SystemTest {
    /**
     * The Robolectric application, fetched anew for each test; its shadow is where the started and
     * stopped intents are read from.
     */
    private Application app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheVersionAndLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version is matched exactly, and the what's-new test looks for the same "1.5.1", so a
        // version change needs both tests updated.
        assertEquals("1.5.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        TextView site = about.findViewById(R.id.sbshlink);
        // The cast needs the text to be a Spanned, and exactly one URLSpan must cover it; plain
        // text would throw ClassCastException instead of failing the assertion.
        assertEquals(1, ((Spanned) site.getText()).getSpans(0, site.length(), URLSpan.class).length);
    }

    @Test
    public void whatsNewOpensAfterAnUpgradeAndItsButtonClosesIt() throws Exception {
        Robolectric.buildActivity(CallWeaver.class).setup();
        Intent opened = null;
        // The loop polls the started-activity queue every 20 ms, up to 250 times (about 5 s),
        // because the launch is not awaited by setup; if nothing arrives, opened stays null and
        // the next assertion throws NullPointerException.
        for (int i = 0; i < 250 && opened == null; i++) {
            Thread.sleep(20);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WellcomeActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the captured intent so that it gets whatever extras the
        // launcher put in it.
        WellcomeActivity news = Robolectric.buildActivity(WellcomeActivity.class, opened).setup().get();
        assertTrue(((TextView) news.findViewById(R.id.text_news)).getText().toString().contains("1.5.1"));
        news.findViewById(R.id.wellcome_button_ok).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void bootShowsTheNotificationAndStartsTheServiceWhenFilteringIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast's receivers only run once the main looper is idled; without this the
        // service and notification queues would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallWeaverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked, by its icon resource id.
        assertEquals(R.drawable.notify, shadowOf(notifications).getAllNotifications().get(0).icon);
    }

    @Test
    public void providerListsTheFiltersAndSetsTheirFlagsAtOnce() {
        // The filters are loaded first so the provider has stored rows to list; the expected count
        // of 4 depends on this load.
        new CallWeaverController(app).loadCallFilters();
        Uri filters = Uri.parse("content://net.allenia.provider.callweaver/filters");
        Cursor listed = app.getContentResolver().query(filters, null, null, null, null);
        assertEquals(4, listed.getCount());

        ContentValues flags = new ContentValues();
        // One byte per filter, in stored order: {1, 0, 1, 1} turns off only the second filter, and
        // the update reports all 4 rows as written.
        flags.put("enabled", new byte[] { 1, 0, 1, 1 });
        assertEquals(4, app.getContentResolver().update(filters, flags, null, null));
        Cursor rows = MainScreenTest.storedFilters(app);
        // Row positions match the byte positions: row 1 took the 0 and row 0 took a 1.
        rows.moveToPosition(1);
        assertEquals(0, rows.getInt(rows.getColumnIndex("Enabled")));
        rows.moveToPosition(0);
        assertEquals(1, rows.getInt(rows.getColumnIndex("Enabled")));
        assertEquals(CallWeaverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // put replaces the earlier "enabled" bytes in the same ContentValues; this time the first
        // two filters are off.
        flags.put("enabled", new byte[] { 0, 0, 1, 1 });
        app.getContentResolver().update(filters, flags, null, null);
        assertEquals(CallWeaverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
