/*
 * Robolectric tests of CallWeaverController's stored data and of MultiSelectPreference's tap
 * rules, each on a fresh device. They check the built-in filters made for an empty database and
 * the SMS texts kept with a selected index. They also check how updateNotification shows, replaces
 * and cancels its notification under the two preferences, and which rows each tap on a selection
 * list checks or clears.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The stored filters, SMS texts and notification rules, and the backup list's selection rules. */
@RunWith(AppRunner.class)
public class ControllerTest {
    private Context app;
    private CallWeaverController controller;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        controller = new CallWeaverController(app);
    }

    @Test
    public void emptyDatabaseGetsTheFourBuiltInFiltersAndCallRowsAreDropped() {
        ArrayList<ContactFilter> filters = controller.loadCallFilters();
        assertEquals(4, filters.size());
        for (int i = 0; i < 4; i++) assertEquals(i, filters.get(i).getMode());
        assertFalse(filters.get(0).isAllowed());

        CallWeaverDatabase db = new CallWeaverDatabase(app).open();
        // A mode-4 filter saved straight through the database is not offered by loadCallFilters,
        // and after that load it is gone from the table too.
        db.saveFilter(new ContactFilter(app, -1, "calls", 4));
        assertEquals(4, controller.loadCallFilters().size());
        assertEquals(4, db.getFilters().getCount());
    }

    @Test
    public void smsTextsAreSeededSavedAndTheSelectedOneReadBack() {
        Integer[] selected = new Integer[1];
        assertEquals(2, controller.loadSmsTexts(selected).size());
        // -1 means no text is selected, and the selected text then reads as empty.
        assertEquals(-1, (int) selected[0]);
        assertEquals("", controller.getSelectedSmsText());

        // Empty texts are dropped on save, so c is selected at index 2 here and becomes index 1
        // when the texts are loaded again.
        controller.saveSmsTexts(new ArrayList<String>(Arrays.asList("a", "", "c")), 2);
        assertEquals("c", controller.getSelectedSmsText());
        assertEquals(Arrays.asList("a", "c"), controller.loadSmsTexts(selected));
        assertEquals(1, (int) selected[0]);
    }

    @Test
    public void notificationIsCancelledShownOrMarkedLost() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        controller.updateNotification(true, false);
        assertEquals(R.drawable.notify, shadowOf(manager).getAllNotifications().get(0).icon);
        controller.updateNotification(true, true);
        assertEquals(R.drawable.notify_lost, shadowOf(manager).getAllNotifications().get(0).icon);

        // With the icon preference off, an update without a lost call cancels the notification and
        // clears lost_calls, while a lost call brings it back. A first argument of false cancels
        // it even with a lost call.
        prefs.edit().putBoolean("lost_calls", true).putBoolean("taskbar_icon", false).commit();
        controller.updateNotification(true, false);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(prefs.getBoolean("lost_calls", true));
        controller.updateNotification(true, true);
        assertEquals(1, shadowOf(manager).size());
        controller.updateNotification(false, true);
        assertEquals(0, shadowOf(manager).size());
    }

    private MultiSelectPreference selection(boolean multiSelect) {
        MultiSelectPreference preference = new MultiSelectPreference(app, null);
        preference.setMultiSelect(multiSelect);
        // Four rows with an All row at position 0, none of them checked.
        preference.setEntries(new CharSequence[] { "All", "a", "b", "c" }, new boolean[4]);
        preference.onCreateDialogView();
        return preference;
    }

    private static void tap(MultiSelectPreference preference, int position, boolean... expected) {
        // The position is passed as both index and id, and null views are enough for this
        // listener.
        new MultiSelectItemClickListener(preference).onItemClick(null, null, position, position);
        assertArrayEquals(expected, preference.checked);
    }

    @Test
    public void multiSelectRadioEntriesClearTheCheckboxesAndTheReverse() {
        MultiSelectPreference backups = selection(true);
        // In multi-select, rows 1 to 3 add to each other and row 0 clears them. Tapping the only
        // checked row again, as row 3 below, switches back to row 0.
        tap(backups, 1, false, true, false, false);
        tap(backups, 2, false, true, true, false);
        tap(backups, 0, true, false, false, false);
        tap(backups, 0, true, false, false, false);
        tap(backups, 3, false, false, false, true);
        tap(backups, 3, true, false, false, false);

        MultiSelectPreference single = selection(false);
        // Single select keeps one row checked. With the extra flag set, tapping row 0 checks it
        // alongside row 2 instead of replacing it.
        tap(single, 1, false, true, false, false);
        tap(single, 2, false, false, true, false);
        single.setExtraFlag(true);
        tap(single, 0, true, false, true, false);

        MultiSelectPreference boxes = selection(true);
        boxes.checkboxOnly = true;
        tap(boxes, 0, true, false, false, false);
        tap(boxes, 0, true, false, false, false);

        MultiSelectPreference singleBoxes = selection(false);
        singleBoxes.checkboxOnly = true;
        // With checkboxOnly set, rows 1 and 2 add up even without multi-select.
        tap(singleBoxes, 1, false, true, false, false);
        tap(singleBoxes, 2, false, true, true, false);
    }
}
