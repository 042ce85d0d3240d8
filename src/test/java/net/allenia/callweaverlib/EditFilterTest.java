/*
 * Tests EditFilter on one stored user filter, Work, which setUp saves as not allowed and then
 * opens the editor on by its id. Each rule is added the way a user would add it. A menu item
 * starts a screen for a result, the test builds that screen or makes up its reply, and the result
 * goes back into the editor. Checks read the stored rule rows through a fresh database handle, so
 * they see what was saved rather than what the editor holds.
 */
package net.allenia.callweaverlib;

import static net.allenia.callweaverlib.MainScreenTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: a user filter's rules and its "reject SMS" box. */
@RunWith(AppRunner.class)
public class EditFilterTest {
    private Context app;
    private int filterId;
    private EditFilter editor;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        CallWeaverController controller = new CallWeaverController(app);
        controller.checkFileVersion();
        controller.loadCallFilters();
        // Type 5 is what MainScreenTest finds stored for a filter the user adds. Making Work not
        // allowed is what the reject-SMS test relies on.
        ContactFilter work = new ContactFilter(app, -1, "Work", 5);
        work.setAllowed(false);
        filterId = controller.insertCallFilter(work);
        // The filters are loaded again after the insert, before the editor opens on the new id.
        controller.loadCallFilters();
        editor = Robolectric.buildActivity(EditFilter.class,
                new Intent(app, EditFilter.class).putExtra("FILTER_ID", filterId)).setup().get();
    }

    /** Opens the menu item's screen, returns what it was started with and feeds back its answer. */
    private Intent ask(int menuItem) {
        shadowOf(editor).clickMenuItem(menuItem);
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent asked, Activity answered) {
        ShadowActivity shadow = shadowOf(answered);
        // Feeds the code and data that the other screen set through setResult into the editor's
        // onActivityResult, as if that screen had finished.
        shadowOf(editor).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
    }

    static Cursor storedRules(Context context) {
        return new CallWeaverDatabase(context).open().getNumbers();
    }

    private String rule(int position, String column) {
        Cursor rows = storedRules(app);
        // Rows are read by position, so the tests depend on the stored order: a contact rule added
        // first is row 0 and a group rule added next is row 1. Every column comes back as a
        // string, so the int Type reads as "1".
        rows.moveToPosition(position);
        return rows.getString(rows.getColumnIndex(column));
    }

    @Test
    public void numberRuleIsAddedRenamedAndDeleted() {
        Intent asked = ask(R.id.btn_add);
        EditTextPopup popup = Robolectric.buildActivity(EditTextPopup.class, asked).setup().get();
        // When asked from the add button, the popup shows its number field as well as the name
        // field.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.edit_number).getVisibility());
        ((EditText) popup.findViewById(R.id.edit_text)).setText("Boss");
        ((EditText) popup.findViewById(R.id.edit_number)).setText("0800*");
        popup.findViewById(R.id.lock_timer_button_ok).performClick();
        answer(asked, popup);
        assertEquals("Boss", rule(0, "Name"));
        // The number is kept exactly as typed, asterisk included.
        assertEquals("0800*", rule(0, "Number"));
        assertEquals(Integer.toString(filterId), rule(0, "Filter_id"));
        ListView list = editor.findViewById(R.id.item_list);
        assertEquals(1, list.getAdapter().getCount());

        longPress(list, 0);
        // Context menu item 0 renames the rule. Its reply is made up below instead of being built
        // from a popup.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent rename = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("STRING", "Chief"));
        assertEquals("Chief", rule(0, "Name"));

        longPress(list, 0);
        // Item 1 deletes the rule; afterwards both the stored rows and the list are empty.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(0, storedRules(app).getCount());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void contactAndGroupRulesComeFromThePhonesContacts() {
        long ann = Device.addContact("Ann", "5551234");
        long friends = Device.addGroup("Friends", ann);

        Intent pick = ask(R.id.btn_cont);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + ann)));
        assertEquals("Ann", rule(0, "Name"));
        // A contact rule stores the contact id, not the phone number, with type 1. Group rules
        // below store the group id with type 2, and call-log rules in the next test store the
        // number with type 0.
        assertEquals(Long.toString(ann), rule(0, "Number"));
        assertEquals("1", rule(0, "Type"));

        Intent asked = ask(R.id.btn_cat);
        DisplayGroupList groups = Robolectric.buildActivity(DisplayGroupList.class, asked).setup().get();
        ((ListView) groups.findViewById(R.id.list)).performItemClick(null, 0, 0);
        answer(asked, groups);
        assertEquals("Friends", rule(1, "Name"));
        assertEquals(Long.toString(friends), rule(1, "Number"));
        assertEquals("2", rule(1, "Type"));
    }

    @Test
    public void numberRuleIsTakenFromThePhonesCallLog() {
        Device.insert("content://call_log/calls", "name", "Bob", "number", "5559876", "type", 1, "date", 1000);
        Intent asked = ask(R.id.btn_log);
        // Without the filter-log extra, DisplayCallLog lists the phone's own call log, where the
        // row inserted above is at position 0.
        assertTrue(!asked.hasExtra("net.allenia.callweaverlib.PHW_LOG"));
        DisplayCallLog log = Robolectric.buildActivity(DisplayCallLog.class, asked).setup().get();
        ((ListView) log.findViewById(R.id.list)).performItemClick(null, 0, 0);
        answer(asked, log);
        assertEquals("Bob", rule(0, "Name"));
        assertEquals("5559876", rule(0, "Number"));
        assertEquals("0", rule(0, "Type"));
    }

    @Test
    public void rejectSmsBoxDecidesWhetherTheBlockedFiltersMessagesAreRejected() {
        FilterRule rule = new FilterRule(app, -1, "Boss", 0, filterId);
        // This is a number rule (type 0) for 5551234 under Work, which setUp made not allowed.
        rule.setLabel("5551234");
        new CallWeaverController(app).insertNumberRule(rule);
        // The service is created and sent one start command before filterCall is asked.
        CallWeaverService service = Robolectric.buildService(CallWeaverService.class).create().startCommand(0, 1).get();
        CheckBox box = editor.findViewById(R.id.reject_sms);
        assertTrue(box.isChecked());
        // With the box checked, filterCall for this number with its last argument true returns
        // false. One click to uncheck the box turns the answer to true.
        assertFalse(service.filterCall(app, "5551234", true));
        box.performClick();
        assertTrue(service.filterCall(app, "5551234", true));
    }
}
