/*
 * Tests the filter log, which DisplayCallLog shows when started with the PHW_LOG extra set to
 * true, and SettingsActivity's preferences. tap() clicks a preference's row in the activity's
 * ListView the way a user would, so the preference's own click handling runs. The SMS-text test
 * then works the StringSelectPreference's fields directly, and findList digs that preference's
 * ListView out of its view tree.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 9: the filter log and the settings screen. */
@RunWith(AppRunner.class)
public class SettingsTest {
    private Context app;
    private CallWeaverController controller;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        controller = new CallWeaverController(app);
        controller.checkFileVersion();
        controller.loadCallFilters();
    }

    /** Taps the preference's row, as the user does. */
    static void tap(PreferenceActivity activity, String key) {
        // Idling first lets the preference list fill in, and idling afterwards runs whatever the
        // click posted, such as a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row holding this very preference object, so a key with no row on screen
            // clicks nothing.
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DisplayCallLog filterLog() {
        // With the extra set to true, the activity shows the filter log instead of the phone's
        // call log.
        return Robolectric.buildActivity(DisplayCallLog.class, new Intent(app, DisplayCallLog.class)
                .putExtra("net.allenia.callweaverlib.PHW_LOG", true)).setup().get();
    }

    @Test
    public void filterLogShowsEachEventWithContactDateAndFilterUntilClearedFromSettings() {
        // filtering on, a lost call, then the menu opens the filter log
        CallWeaver main = MainScreenTest.start();
        ((ListView) main.findViewById(R.id.sets_list)).performItemClick(null, 0, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("lost_calls", true).commit();
        shadowOf(main).clickMenuItem(R.id.callog);
        // Opening the log from the menu clears lost_calls, which the test set to true just before.
        assertFalse(prefs.getBoolean("lost_calls", true));
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("net.allenia.callweaverlib.PHW_LOG", false));

        Device.addContact("Ann", "5551234");
        int id = controller.insertCallFilter(new ContactFilter(app, -1, "Work", 5));
        CallWeaverDatabase calls = new CallWeaverDatabase(app).open();
        // The calls table is recreated, then one call for Ann's number under Work is inserted, and
        // the log shows it as row 0.
        calls.recreateCallsTable();
        calls.insertCall("", 3, "5551234", id, 0);
        calls.close();

        DisplayCallLog log = filterLog();
        ListView list = log.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The name is found in the phone's contacts from the stored number, and label3 ends with
        // the filter's name.
        assertEquals("Ann", ((TextView) row.findViewById(R.id.label1)).getText().toString());
        assertEquals("5551234", ((TextView) row.findViewById(R.id.label2)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.label3)).getText().toString().endsWith(": Work"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "deletedata");
        // After deletedata, a new filter log finishes at once and a toast says there is no log.
        assertTrue(filterLog().isFinishing());
        assertEquals("No call log", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectTypeShowsItsSummaryAndVersionIsShown() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Mute the ringer", settings.findPreference("reject_type").getSummary());
        assertEquals("1.5.1", settings.findPreference("version").getSummary());
        // Picking entry 1 in the dialog changes the summary once the main looper has run.
        tap(settings, "reject_type");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("End the call", settings.findPreference("reject_type").getSummary());
    }

    @Test
    public void smsTextsAreAddedEditedAndSelected() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "sms_text");
        StringSelectPreference texts = settings.smsTextPreference;
        // The first press shows the input box and relabels the button OK. The second press adds
        // the typed text and relabels the button Add. The new text lands at index 2, after the two
        // texts present before.
        texts.addButton.performClick();
        assertEquals(View.VISIBLE, texts.inputEdit.getVisibility());
        assertEquals("OK", texts.addButton.getText().toString());
        texts.inputEdit.setText("Driving");
        texts.addButton.performClick();
        assertEquals("Driving", texts.items.get(2));
        assertEquals("Add", texts.addButton.getText().toString());

        ListView list = findList(texts.inputEdit.getRootView());
        // A long press on item 0 makes the next add replace that item instead of appending a new
        // one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        texts.inputEdit.setText("Later");
        texts.addButton.performClick();
        assertEquals("Later", texts.items.get(0));

        // Clicking item 2 selects Driving: the controller returns it as the chosen SMS text, and
        // it becomes the summary.
        list.performItemClick(null, 2, 2);
        assertEquals("Driving", controller.getSelectedSmsText());
        assertEquals("Driving", texts.getSummary());
    }

    private static ListView findList(View view) {
        // Searches the view tree depth-first and returns the first ListView it meets, or null if
        // there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void linksOpenAboutWhatsNewAndTheHelpPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each link starts one activity: About, the what's-new screen, and a VIEW intent for help.
        tap(settings, "about_callweaver");
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "new_features");
        assertEquals(WellcomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "faq");
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
