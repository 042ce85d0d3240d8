/*
 * Sets up in Robolectric what a phone brings with it: mounted external storage, one DeviceProvider
 * for the contacts, call log, sms and mms authorities, and a market billing binding. The helpers
 * write rows through the app's own ContentResolver, so the app under test reads them back as it
 * would on a device.
 */
package net.allenia.callweaverlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.providers.DeviceProvider;
import com.android.vending.billing.UnpaidMarket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a run: what a phone would have (an SD card, its own providers, the market
 * app), and nothing of the app's.
 */
public final class Device {
    /**
     * Replaced on every setUp, so each test gets a fresh billing object. That object is also what
     * a bind with the market intent below connects to.
     */
    public static UnpaidMarket market;

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DeviceProvider.class, "com.android.contacts;call_log;sms;mms");
        market = new UnpaidMarket();
        // A bindService with this intent connects to the market object under the given component
        // name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
    }

    /** A contact with one phone number; returns its id. */
    public static long addContact(String name, String number) {
        long id = insert("content://com.android.contacts/contacts", "display_name", name);
        // The phone number goes into a separate data row, tied to the contact by contact_id. The
        // stored contact_id is the id as text, because values() turns every value into a String.
        ContentValues phone = values("contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", number, "display_name", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), phone);
        return id;
    }

    /** A contact group holding the given contacts; returns its id. */
    public static long addGroup(String title, long... contactIds) {
        long id = insert("content://com.android.contacts/groups", "title", title, "group_visible", 1);
        // Adds one group_membership row per contact, with data1 holding the group id as text. With
        // no ids, the group is created empty.
        for (long contact : contactIds) {
            insert("content://com.android.contacts/data", "contact_id", contact,
                    "mimetype", "vnd.android.cursor.item/group_membership", "data1", Long.toString(id));
        }
        return id;
    }

    public static long insert(String uri, Object... pairs) {
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values(pairs));
        // Expects the returned Uri to end in the new row id. For example, .../contacts/3 gives 3.
        return Long.parseLong(row.getLastPathSegment());
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs alternate key and value. Keys must be Strings and the count even, or the cast or
        // pairs[i + 1] throws. Values go through String.valueOf, so 1 is stored as "1".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
