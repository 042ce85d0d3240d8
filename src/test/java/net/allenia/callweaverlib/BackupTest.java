/*
 * Robolectric tests of the Backup screen, driven by calling each preference's change listener as
 * its dialog would. setUp gives each test a fresh device, the controller's filters and a started
 * Backup activity. The tests export user filters, rules and SMS texts and import them back. They
 * also check that each rule follows its filter to the filter's new id, and cover a missing folder
 * and an empty backup name.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.Preference;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 10: filters, rules and SMS texts exported to an XML file, imported back and deleted. */
@RunWith(AppRunner.class)
public class BackupTest {
    private Context app;
    private CallWeaverController controller;
    private Backup backup;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        controller = new CallWeaverController(app);
        controller.checkFileVersion();
        // On an empty database this load adds the four built-in filters, so user filters come
        // after them.
        controller.loadCallFilters();
        backup = Robolectric.buildActivity(Backup.class).setup().get();
    }

    /** What the preference's dialog hands on when the user confirms it. */
    private void confirm(String key, Object value) {
        Preference preference = backup.findPreference(key);
        // This skips the dialog and hands the value straight to the handler the dialog would call.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private File backupFile(String name) throws Exception {
        return new File(controller.getAppFolder(), name);
    }

    private void addRule(String name, String number, int filterId) {
        FilterRule rule = new FilterRule(app, -1, name, 0, filterId);
        rule.setLabel(number);
        controller.insertNumberRule(rule);
    }

    @Test
    public void userFiltersRulesAndTextsAreExportedImportedAndDeleted() throws Exception {
        // The filter inserted here is deleted again at once, so only A and B are user filters when
        // the export runs.
        controller.deleteCallFilter(new ContactFilter(app, controller.insertCallFilter(new ContactFilter(app, -1, "Gone", 5)), "", 5));
        int a = controller.insertCallFilter(new ContactFilter(app, -1, "A<&>B", 5));
        int b = controller.insertCallFilter(new ContactFilter(app, -1, "B", 5));
        // A later filter's rule comes first, so the file's rule ids would collide on import.
        addRule("Boss", "0800*", b);
        addRule("Wife", "0123", a);
        // a rule with no name: its column is empty in the file
        addRule("", "0456", a);
        ArrayList<String> texts = controller.loadSmsTexts(new Integer[1]);
        texts.add("Call me");
        // Index 2 selects the text just added after the two seeded ones.
        controller.saveSmsTexts(texts, 2);

        confirm("export_button", "mine");
        assertTrue(backupFile("mine.xml").exists());
        // The import list offers exactly the one file just written, by its file name.
        assertArrayEquals(new CharSequence[] { "mine.xml" }, ((ListPreference) backup.findPreference("import_button")).getEntries());

        // Replacing the texts means the import itself has to bring back Call me.
        controller.saveSmsTexts(new ArrayList<String>(Arrays.asList("other")), 0);
        confirm("import_button", "mine.xml");
        Cursor filters = MainScreenTest.storedFilters(app);
        // Four built-in filters plus A and B; positions 4 and 5 hold A and then B.
        assertEquals(6, filters.getCount());
        filters.moveToPosition(4);
        assertEquals("A<&>B", filters.getString(filters.getColumnIndex("Name")));
        int newA = filters.getInt(0);
        // Imported filters get new ids, so each rule's link to its filter must be remapped.
        assertTrue(newA != a);
        filters.moveToNext();
        int newB = filters.getInt(0);
        Cursor rules = EditFilterTest.storedRules(app);
        HashMap<String, String> ruleFilters = new HashMap<String, String>();
        while (rules.moveToNext()) {
            ruleFilters.put(rules.getString(rules.getColumnIndex("Name")),
                    rules.getString(rules.getColumnIndex("Number")) + "@" + rules.getInt(rules.getColumnIndex("Filter_id")));
        }
        // The map is keyed by rule name, so three entries means each rule came back once, the
        // unnamed one included.
        assertEquals(3, ruleFilters.size());
        assertEquals("0800*@" + newB, ruleFilters.get("Boss"));
        assertEquals("0123@" + newA, ruleFilters.get("Wife"));
        assertEquals("0456@" + newA, ruleFilters.get(""));
        assertEquals("Call me", controller.getSelectedSmsText());

        confirm("manage_button", new boolean[] { false, true });
        assertFalse(backupFile("mine.xml").exists());
    }

    @Test
    public void eachImportedRuleMovesOnceToItsFiltersNewId() throws Exception {
        // A gets id 5 on import, the id that B had in the file
        FileWriter file = new FileWriter(backupFile("moved.xml"));
        // The file's ids are swapped: A has 6 and B has 5. A is imported first and gets id 5, so
        // Wife's link moves from 6 to 5; if it were then remapped again as B's old id, it would
        // point at B.
        file.write("<export-database name='x'><table name='filters'>"
                + "<row><col name='_id'>6</col><col name='Name'>A</col><col name='Type'>5</col><col name='Enabled'>1</col><col name='Active'>1</col></row>"
                + "<row><col name='_id'>5</col><col name='Name'>B</col><col name='Type'>5</col><col name='Enabled'>1</col><col name='Active'>1</col></row>"
                + "</table><table name='numbers'><row><col name='_id'>1</col><col name='Name'>Wife</col><col name='Type'>0</col>"
                + "<col name='Number'>0123</col><col name='Filter_id'>6</col></row></table></export-database>");
        file.close();
        confirm("import_button", "moved.xml");
        Cursor rules = EditFilterTest.storedRules(app);
        assertEquals(1, rules.getCount());
        rules.moveToFirst();
        assertEquals(5, rules.getInt(rules.getColumnIndex("Filter_id")));
    }

    @Test
    public void noBackupFolderOffersNothingToImportOrDelete() throws Exception {
        // a file stands where the backup folder goes
        File folder = new File(controller.getAppFolder());
        // The folder is emptied first because File.delete does not remove a directory that still
        // has files in it.
        for (File inside : folder.listFiles()) inside.delete();
        folder.delete();
        folder.createNewFile();
        // A new activity is built because the one from setUp looked at the folder before it was
        // replaced.
        backup = Robolectric.buildActivity(Backup.class).setup().get();
        assertFalse(backup.findPreference("import_button").isEnabled());
        assertFalse(backup.findPreference("manage_button").isEnabled());
    }

    @Test
    public void emptyBackupNameWritesNothing() throws Exception {
        confirm("export_button", "");
        // An empty name would give a file called .xml; none is made and the import list stays
        // empty.
        assertFalse(backupFile(".xml").exists());
        assertEquals(0, ((ListPreference) backup.findPreference("import_button")).getEntries().length);
    }
}
