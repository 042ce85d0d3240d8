/*
 * Shows either the Android call log or this app's filter log in a list, chosen by the boolean
 * extra net.allenia.callweaverlib.PHW_LOG. Each cursor row is copied into the package-visible
 * parallel lists names, numbers, types, dates and, for the filter log only, filterNames. The
 * adapter gets one empty placeholder string per row so its positions line up with those lists, and
 * both the adapter and the click listener are given this activity. The cursor and database are
 * closed once copied, and an empty log shows a toast and finishes.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class DisplayCallLog extends Activity {
    private ListView listView;
    private CallLogAdapter adapter;
    private Cursor cursor;
    private int rowCount;

    // the list may be 'log' or 'filter' log. Calling without 
    // extras means 'log'
    boolean phwLog;

	/**
	 * Index i of each list describes the same row; filterNames stays empty for the Android call
	 * log.
	 */
	ArrayList names = new ArrayList();
	ArrayList numbers = new ArrayList();
	ArrayList types = new ArrayList();
	ArrayList filterNames = new ArrayList();
	ArrayList dates = new ArrayList();
    private ArrayList filters;
    private CallWeaverController store;

	private AdapterView.OnItemClickListener itemClickListener = new CallLogItemClickListener(this);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallWeaverDatabase calls = null;
        super.onCreate(savedInstanceState);
        // The handler becomes the default for every thread of the process, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(DisplayCallLog.this));

        adapter = new CallLogAdapter(this, DisplayCallLog.this);
        // A caller gets RESULT_CANCELED unless something later sets another result.
        setResult(RESULT_CANCELED);


        setContentView(LayoutIds.list);

        // Without the extra the Android call log is shown,
        // with it the filter log.
        phwLog = getIntent().getBooleanExtra("net.allenia.callweaverlib.PHW_LOG", false);
		// Init of data
		store = new CallWeaverController(DisplayCallLog.this);

		// load the filters because every log entry with filter ruled needs
		// its filter name
	    filters = store.loadCallFilters();


		// Clear the lost calls flag
        SharedPreferences prefs=null;
		final SharedPreferences.Editor prefsEditor;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor= prefs.edit();
    	// commit writes the cleared lost_calls flag synchronously before the log is read.
    	prefsEditor.putBoolean("lost_calls",false);
		prefsEditor.commit();


        if (!phwLog) {
            // DEFAULT_SORT_ORDER is date descending, so the newest call comes first.
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE },  null, null,  CallLog.Calls.DEFAULT_SORT_ORDER );
        }
        else {
            calls = new CallWeaverDatabase(this);
            try {
                calls.open();
            } catch (SQLException e) {
                // On an open failure the activity finishes before any cursor or list view is set
                // up.
                store.writeLog ("ERROR 701:"+e.getMessage());
                finish();
                return;
            }
            try {
                cursor = calls.getCalls();
            } catch (SQLException ignored) {
                // recreate table and try full again
                calls.recreateCallsTable();
                // A second failure after recreating the table is not caught here.
                cursor = calls.getCalls();
            }
        }
        listView = (ListView) findViewById (ViewIds.list);
        listView.setAdapter(adapter);
        rowCount = cursor.getCount();
        if (rowCount > 0) {

            if (!phwLog) {
                int columnIndexName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int columnIndexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int columnIndexType = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int columnIndexDate = cursor.getColumnIndex(CallLog.Calls.DATE);

                cursor.moveToFirst();

                do {
                    adapter.add("");
                    String value = cursor.getString(columnIndexName);
                    if (value == null) value = "";
                    names.add(value);
                    value = cursor.getString(columnIndexNumber);
                    if (value == null) value = "";
                    numbers.add(value);
                    types.add(cursor.getInt(columnIndexType));
                    long dateLong = cursor.getLong(columnIndexDate);
                    Date d =new Date(dateLong);
                    // Date and time are rendered with the device's locale formats.
                    String fdate = DateFormat.getDateFormat(this).format(d)+" "+DateFormat.getTimeFormat(this).format(d);
                    dates.add(fdate);
                } while (cursor.moveToNext());
            }
            else {
            	int contactName = cursor.getColumnIndex("Name");
                int contactNumber = cursor.getColumnIndex("Number");
                int contactAccepted = cursor.getColumnIndex("Accepted");
                int contactFilterId = cursor.getColumnIndex("Filter_id");
                int contactCallDate = cursor.getColumnIndex("Time");

            	cursor.moveToFirst();

                do {
                    adapter.add("");
                    String value = cursor.getString(contactNumber);
                    if (value == null) value = "";
                    numbers.add(value);

                    // Search contact name
                 	String n = cursor.getString(contactName);
                	if(n == null || n.equals("")) {
                		// An empty or null stored name falls back to a contact lookup by the
                		// number.
                		n = store.findContactName(value);
                	}
                	names.add(n);
                	types.add(cursor.getInt(contactAccepted));
                	long dateLong = cursor.getLong(contactCallDate);
                	Date d =new Date(dateLong);
                	String date = DateFormat.getDateFormat(this).format(d)+" "+DateFormat.getTimeFormat(this).format(d);
                	dates.add(date);

                    // needs to be one filter name for other buttons filter name should be blank
                    try {
                    	// A missing filter or any exception adds an empty name, so filterNames
                    	// keeps exactly one entry per row.
                    	ContactFilter filter = store.findCallFilterInList(filters, cursor.getInt(contactFilterId));
                    	if (filter!=null) {
                    		filterNames.add(filter.getName());
                    	} else {filterNames.add("");}
                    } catch (Exception e) {
                    	filterNames.add("");
                    }

                } while (cursor.moveToNext());

            }

            // Every value has been copied into the lists, so the cursor and database are no longer
            // needed.
            if (cursor != null) {cursor.close();}
            if (calls != null) { calls.close();}
               
        }
        else {;
            Toast.makeText(getApplicationContext(),getString(StringResources.no_call_log), Toast.LENGTH_SHORT).show();
            cursor.close();
            if (calls != null) { calls.close();}
            // finish only schedules the close; the two list view calls below still run on the
            // empty list.
            finish();
        }
        listView.setSelection(0);
        listView.setOnItemClickListener(itemClickListener);
    }


}
