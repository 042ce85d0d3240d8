// Stand-in for the phone's own content providers (contacts, call log, SMS, MMS), which only a device has.
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Answers the device's contacts, call log, SMS and MMS addresses from an in-memory database, with
 * the caller's projection, selection and sort order. A run fills it through insert. Register one
 * instance for the authorities com.android.contacts, call_log, sms and mms.
 */
public class DeviceProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key, display_name text)");
        db.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text,"
                + " data1 text, display_name text)");
        db.execSQL("create table groups (_id integer primary key, title text, group_visible integer)");
        db.execSQL("create table calls (_id integer primary key, name text, number text, type integer,"
                + " date integer)");
        db.execSQL("create table sms (_id integer primary key, address text, read integer, date integer)");
        db.execSQL("create table mms (_id integer primary key, read integer, date integer)");
        db.execSQL("create table addr (_id integer primary key, msg_id integer, address text)");
        return true;
    }

    /**
     * content://com.android.contacts/{contacts,data,groups}, content://call_log/calls,
     * content://sms/inbox, content://mms/inbox and content://mms/ID/addr.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String authority = uri.getAuthority();
        if ("sms".equals(authority)) return "sms";
        if ("mms".equals(authority)) return path.size() > 1 && "addr".equals(path.get(1)) ? "addr" : "mms";
        return path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if ("phone_lookup".equals(path.get(0))) {
            return lookup(path.get(1), projection);
        }
        if ("contacts".equals(path.get(0)) && path.size() > 1) {
            selection = "_id=?";
            selectionArgs = new String[] { path.get(1) };
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The contacts that have a phone number matching the given one. */
    private Cursor lookup(String number, String[] projection) {
        if (projection == null) projection = new String[] { "_id", "display_name" };
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.query(true, "data", new String[] { "contact_id", "display_name", "data1" },
                "mimetype=?", new String[] { "vnd.android.cursor.item/phone_v2" }, null, null, null, null);
        while (phones.moveToNext()) {
            if (!PhoneNumberUtils.compare(number, phones.getString(2))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Any projected column other than display_name gets the contact id here, unlike
                // the device's phone lookup, which fills number, type and label columns.
                row[i] = "display_name".equals(projection[i]) ? phones.getString(1) : phones.getLong(0);
            }
            result.addRow(row);
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete both throw in this stub, whereas the device's providers carry them
        // out.
        throw new UnsupportedOperationException("the app does not change the device's data");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not change the device's data");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
