/*
 * Robolectric tests of CallWeaverService. Some send a ring or a message as a broadcast to the
 * running service. They read the outcome from the ringer mode, the newest row of the calls table,
 * the notification and the shadow SmsManager. Others call filterCall directly to check what
 * decides: the four built-in filters by contact status, the first matching user filter, and, for
 * messages, the rejectSms flag and each filter's Active flag.
 */
package net.allenia.callweaverlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8: incoming calls and messages, and the rules filterCall decides by. */
@RunWith(AppRunner.class)
public class CallWeaverServiceTest {
    private Context app;
    private CallWeaverController controller;
    private CallWeaverService service;
    private AudioManager audio;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        controller = new CallWeaverController(app);
        controller.checkFileVersion();
        controller.loadCallFilters();
        // The service is created and started before any broadcast is sent.
        service = Robolectric.buildService(CallWeaverService.class).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        // lets the muted ringer and notifications be restored, as on the phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    /** Adds a user filter with one rule; returns the filter's id. */
    private int userFilter(boolean allowed, int ruleType, String ruleLabel) {
        ContactFilter filter = new ContactFilter(app, -1, "Mine", 5);
        filter.setAllowed(allowed);
        // User filters come after the four built-in ones, so the first one sits at position 4 in
        // loadCallFilters.
        int id = controller.insertCallFilter(filter);
        FilterRule rule = new FilterRule(app, -1, "rule", ruleType, id);
        rule.setLabel(ruleLabel);
        controller.insertNumberRule(rule);
        return id;
    }

    private void setAllowed(int position, boolean allowed) {
        // Positions 0 to 3 are the built-in filters, and each one's mode equals its position.
        ContactFilter filter = (ContactFilter) controller.loadCallFilters().get(position);
        filter.setAllowed(allowed);
        controller.saveCallFilter(filter);
    }

    /** The last logged event: its Accepted code and Filter_id. */
    private int[] lastLogged() {
        // The highest _id is the newest row.
        Cursor row = new CallWeaverDatabase(app).getDatabase()
                .rawQuery("select Accepted, Filter_id from calls order by _id desc limit 1", null);
        row.moveToFirst();
        return new int[] { row.getInt(0), row.getInt(1) };
    }

    private void ring(String number) {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        if (number != null) ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(ringing);
        // Running the main looper lets the receivers finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(Intent message) {
        app.sendBroadcast(message);
        // Messages get 600 ms of looper time rather than a plain idle, so their delayed handling
        // runs before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** An SMS-DELIVER PDU from 5551234 saying "hi". */
    private static byte[] pduFrom5551234() {
        String hex = "0004078155153 2F4000021100121436500 02E834".replace(" ", "");
        byte[] pdu = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte; the spaces only split the string for reading.
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return pdu;
    }

    @Test
    public void blockedCallerIsMutedLoggedNotifiedAndAnsweredBySms() {
        int id = userFilter(false, 0, "555*");
        ArrayList<String> texts = controller.loadSmsTexts(new Integer[1]);
        // Selects the second seeded text, which is read back below as texts.get(1).
        controller.saveSmsTexts(texts, 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("send_sms", true).commit();
        // a phone that has no ring-volume link setting
        Settings.System.putString(app.getContentResolver(), "notifications_use_ring_volume", null);

        ring("5551234");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Accepted code 3 together with the filter's id marks a call that was blocked.
        assertTrue(Arrays.equals(new int[] { 3, id }, lastLogged()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.notify_lost, shadowOf(notifications).getAllNotifications().get(0).icon);
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(texts.get(1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void allowedCallerRingsAndIsLogged() {
        ring("5559876");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Code 1 marks a call that was allowed.
        assertEquals(1, lastLogged()[0]);
    }

    @Test
    public void callWithNoNumberIsUnidentified() {
        ring(null);
        assertTrue(Arrays.equals(new int[] { 3, 4 }, lastLogged()));
    }

    @Test
    public void nothingIsFilteredWhileExpired() {
        userFilter(false, 0, "555*");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.expired), true).commit();
        ring("5551234");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void blockedSmsSenderIsLoggedAndMuted() {
        int id = userFilter(false, 0, "5551234");
        // The pdus extra holds one raw PDU, as the platform's SMS broadcast does.
        receive(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pduFrom5551234() }));
        // Code 5 marks a message that was blocked.
        assertTrue(Arrays.equals(new int[] { 5, id }, lastLogged()));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void mmsSenderIsFoundInTheMmsInboxAndFiltered() {
        int id = userFilter(false, 0, "5551234");
        // An unread MMS with id 7 in the inbox, and its sender in that message's addr table. The
        // push intent carries no number, so the sender has to come from here.
        Device.insert("content://mms/inbox", "_id", 7, "read", 0, "date", 1);
        Device.insert("content://mms/7/addr", "msg_id", 7, "address", "5551234");
        receive(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message"));
        assertTrue(Arrays.equals(new int[] { 5, id }, lastLogged()));
    }

    @Test
    public void rejectSmsSettingReachesTheRunningService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reject_sms", true).commit();
        // The commit alone changes the static field, without restarting the service.
        assertTrue(CallWeaverService.rejectSms);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reject_sms", false).commit();
        assertFalse(CallWeaverService.rejectSms);
    }

    @Test
    public void builtInFiltersDecideByWhetherTheCallerIsAContact() {
        Device.addContact("Ann", "5551234");
        // With no number the filter at position 0 decides, and it starts out blocking.
        assertFalse(service.filterCall(app, "", false));
        setAllowed(0, true);
        assertTrue(service.filterCall(app, "", false));
        setAllowed(0, false);

        // Position 1 decides callers found in the contacts, and position 2 decides all other
        // callers.
        setAllowed(1, false);
        assertFalse(service.filterCall(app, "5551234", false));
        assertTrue(Arrays.equals(new int[] { 3, 2 }, lastLogged()));
        assertTrue(service.filterCall(app, "5559876", false));
        assertTrue(Arrays.equals(new int[] { 1, 1 }, lastLogged()));

        setAllowed(1, true);
        setAllowed(2, false);
        assertTrue(service.filterCall(app, "5551234", false));
        assertFalse(service.filterCall(app, "5559876", false));
        assertTrue(Arrays.equals(new int[] { 3, 3 }, lastLogged()));
    }

    @Test
    public void firstMatchingUserFilterDecidesAtOnce() {
        long ann = Device.addContact("Ann", "5551234");
        long bob = Device.addContact("Bob", "5550000");
        // Bob is reached only through the Friends group.
        long friends = Device.addGroup("Friends", bob);
        setAllowed(1, false);

        // Rule type 1 names a contact by id and type 2 a group by id. With contacts blocked at
        // position 1, this user filter still lets Ann through.
        int allowed = userFilter(true, 1, Long.toString(ann));
        assertTrue(service.filterCall(app, "5551234", false));
        assertTrue(Arrays.equals(new int[] { 1, allowed }, lastLogged()));

        int blocked = userFilter(false, 2, Long.toString(friends));
        // Contacts are allowed again, so only the group filter can block Bob.
        setAllowed(1, true);
        assertFalse(service.filterCall(app, "5550000", false));
        assertTrue(Arrays.equals(new int[] { 3, blocked }, lastLogged()));

        // Type 0 matches by number pattern: 0800* takes 08001234 but not 0900.
        userFilter(false, 0, "0800*");
        assertFalse(service.filterCall(app, "08001234", false));
        assertTrue(service.filterCall(app, "0900", false));
    }

    @Test
    public void messagesPassUnlessRejectSmsOrTheFiltersActiveFlag() {
        setAllowed(2, false);
        // Non-contacts are blocked, yet the message passes with code 4, because messages are
        // blocked only in the cases below.
        assertTrue(service.filterCall(app, "5559876", true));
        assertEquals(4, lastLogged()[0]);
        // rejectSms is static, so it is reset afterwards to leave other tests unaffected.
        CallWeaverService.rejectSms = true;
        assertFalse(service.filterCall(app, "5559876", true));
        assertEquals(5, lastLogged()[0]);
        CallWeaverService.rejectSms = false;

        int id = userFilter(false, 0, "5551234");
        ContactFilter filter = (ContactFilter) controller.loadCallFilters().get(4);
        filter.setActive(false);
        controller.saveCallFilter(filter);
        // An inactive filter lets the message through, and it is still logged with code 4 and that
        // filter's id.
        assertTrue(service.filterCall(app, "5551234", true));
        assertTrue(Arrays.equals(new int[] { 4, id }, lastLogged()));
        filter.setActive(true);
        controller.saveCallFilter(filter);
        assertFalse(service.filterCall(app, "5551234", true));
    }
}
