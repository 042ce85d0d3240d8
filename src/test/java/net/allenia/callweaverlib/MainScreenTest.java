/*
 * Tests the main CallWeaver screen on the device from Device.setUp. It covers the list of built-in
 * and user filters, tapping rows to switch filtering and the service, the add and context menus,
 * the licence dialog and the hand-off to a store build. The static helpers start, longPress,
 * storedFilters and click are reused by the other screen tests. Screens started for a result are
 * either built for real or answered by hand through receiveResult, and stored state is read from
 * the database directly.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4, 15 and 18: the main screen, its filters, the licence check and the version hand-off. */
@RunWith(AppRunner.class)
public class MainScreenTest {
    private Context app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // this version has run before, so no what's-new screen opens
        new CallWeaverController(app).checkFileVersion();
    }

    static CallWeaver start() {
        CallWeaver activity = Robolectric.buildActivity(CallWeaver.class).setup().get();
        // Idles the main looper so that work posted during setup is done before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String label(ListView list, int position) {
        // Builds a fresh row with no view to reuse and reads its first label, which holds the
        // filter's name.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.label1)).getText().toString();
    }

    /** The stored filter rows, read without touching the app's loaded lists. */
    static Cursor storedFilters(Context context) {
        return new CallWeaverDatabase(context).open().getFilters();
    }

    private boolean storedAllowed(int position) {
        Cursor rows = storedFilters(app);
        rows.moveToPosition(position);
        // Any nonzero Enabled value counts as allowed.
        return rows.getInt(rows.getColumnIndex("Enabled")) != 0;
    }

    static void longPress(ListView list, int position) {
        // Selecting first and then idling lays the list out, so the row has a child view. The
        // child index is relative to the first visible row: position 4 with row 1 at the top is
        // child 3.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the dialog's click handling, and anything it posts, run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenListsTheBuiltInFiltersThenTheUserFilters() {
        CallWeaverController controller = new CallWeaverController(app);
        controller.loadCallFilters();
        controller.insertCallFilter(new ContactFilter(app, -1, "Work", 5));
        CallWeaver activity = start();
        ListView list = activity.findViewById(R.id.sets_list);
        // The four built-in filters come first in a fixed order, then the user filter added before
        // start.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("All callers", label(list, 0));
        assertEquals("In contacts", label(list, 1));
        assertEquals("Not in contacts", label(list, 2));
        assertEquals("Unidentified", label(list, 3));
        assertEquals("Work", label(list, 4));
        // Tips show unless the show_tips preference is false, which the next test sets.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_1).getVisibility());
    }

    @Test
    public void tipIsHiddenWhenTipsAreOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tips", false).commit();
        assertEquals(View.GONE, start().findViewById(R.id.tip_1).getVisibility());
    }

    @Test
    public void tappingARowFlipsAndStoresItsFilterAndRowZeroRunsTheService() {
        CallWeaver activity = start();
        // Clears what start() launched and drains the stopped-service queue, so the next reads see
        // only what the taps below cause.
        shadowOf(activity).clearStartedServices();
        while (shadowOf(activity).getNextStoppedService() != null) { }
        ListView list = activity.findViewById(R.id.sets_list);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        list.performItemClick(null, 1, 1);
        // Row 1 is only checked as stored not allowed; nothing about the service is checked for
        // it.
        assertFalse(storedAllowed(1));

        list.performItemClick(null, 0, 0);
        // Turning row 0 off starts CallWeaverService and posts one notification. Turning it back
        // on stops the service and removes the notification.
        assertFalse(storedAllowed(0));
        assertEquals(CallWeaverService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(notifications).size());

        list.performItemClick(null, 0, 0);
        assertTrue(storedAllowed(0));
        assertEquals(CallWeaverService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void addingAFilterStoresItAndOpensItsEditor() {
        CallWeaver activity = start();
        shadowOf(activity).clickMenuItem(R.id.add);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditTextPopup popup = Robolectric.buildActivity(EditTextPopup.class, ask).setup().get();
        ((EditText) popup.findViewById(R.id.edit_text)).setText("Family");
        popup.findViewById(R.id.lock_timer_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());

        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        ListView list = activity.findViewById(R.id.sets_list);
        // Four built-in rows plus Family.
        assertEquals(5, list.getAdapter().getCount());
        Cursor rows = storedFilters(app);
        rows.moveToLast();
        assertEquals("Family", rows.getString(rows.getColumnIndex("Name")));
        assertEquals(5, rows.getInt(rows.getColumnIndex("Type")));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFilter.class.getName(), edit.getComponent().getClassName());
        // The editor is opened for the new row, whose id is in column 0.
        assertEquals(rows.getInt(0), edit.getIntExtra("FILTER_ID", -1));
    }

    @Test
    public void userFiltersHaveAContextMenuToRenameDeleteAndEdit() {
        CallWeaverController controller = new CallWeaverController(app);
        controller.loadCallFilters();
        int id = controller.insertCallFilter(new ContactFilter(app, -1, "Work", 5));
        CallWeaver activity = start();
        ListView list = activity.findViewById(R.id.sets_list);

        Dialog licence = ShadowDialog.getLatestDialog();
        longPress(list, 1);
        // A long press on a built-in row opens no dialog: the latest dialog is still the licence
        // dialog shown at start.
        assertSame(licence, ShadowDialog.getLatestDialog());

        longPress(list, 4);
        // The context menu items are: 0 opens the editor, 1 asks for a new name, 2 deletes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFilter.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("FILTER_ID", -1));

        longPress(list, 4);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The rename screen is given the current name under STRING and answers under the same key.
        assertEquals("Work", ask.getStringExtra("STRING"));
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("STRING", "Office"));
        Cursor rows = storedFilters(app);
        rows.moveToLast();
        assertEquals("Office", rows.getString(rows.getColumnIndex("Name")));

        longPress(list, 4);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Deleting Work leaves the four built-in filters, both stored and shown.
        assertEquals(4, storedFilters(app).getCount());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void unlicensedFullBuildIsExpiredAndOffersBuy() {
        CallWeaver activity = start();
        // With no licence on the full build, start marks the app expired in preferences, sets
        // filter 0 to allowed and stops the service.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.expired), false));
        assertTrue(CallWeaver.filters.get(0).isAllowed());
        assertEquals(CallWeaverService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        // The positive button starts an ACTION_VIEW intent and finishes the screen.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullBuildHandsOverToAnInstalledStoreBuild() {
        PackageInfo store = new PackageInfo();
        store.packageName = "net.allenia.store.callweaver";
        // With a package of the store name installed, start launches an activity in that package
        // and finishes instead of showing the filters.
        shadowOf(app.getPackageManager()).installPackage(store);
        CallWeaver activity = start();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.allenia.store.callweaver", launch.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void duplicateDialogUninstallsThenOpensBackup() {
        CallWeaver activity = start();
        // Opens dialog 1 directly. Its positive button starts Backup first and the uninstall
        // request second, in that order, then finishes the screen.
        activity.showDialog(1);
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Backup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
