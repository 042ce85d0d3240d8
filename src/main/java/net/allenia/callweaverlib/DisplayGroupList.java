/*
 * Lists the device's contact groups by title in ascending order, copying each title and group id
 * into the parallel lists titles and groupIds. One empty placeholder per row goes to the adapter
 * so its positions line up with them, and the click listener is given this activity.
 */
package net.allenia.callweaverlib;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class DisplayGroupList extends Activity {
    private ListView listView;
    private GroupListAdapter adapter;
    private Cursor cursor;
    private int rowCount;


	ArrayList titles = new ArrayList();
	ArrayList groupIds = new ArrayList();

	private AdapterView.OnItemClickListener itemClickListener = new GroupListItemClickListener(this);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(DisplayGroupList.this));

        adapter = new GroupListAdapter(this, DisplayGroupList.this);
        setResult(RESULT_CANCELED);


        setContentView(LayoutIds.list);


        cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups.TITLE, ContactsContract.Groups._ID, ContactsContract.Groups.GROUP_VISIBLE },  null, null,  ContactsContract.Groups.TITLE + " ASC" );
        listView = (ListView) findViewById (ViewIds.list);
        listView.setAdapter(adapter);
        rowCount = cursor.getCount();
        // Unlike the call log, an empty result leaves the activity open with an empty list, and
        // the cursor is closed either way.
        if (rowCount > 0) {

            int columnIndexTitle = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
            int columnIndexId = cursor.getColumnIndex(ContactsContract.Groups._ID);
 
            cursor.moveToFirst();

            do {
                // Ids are kept as strings in groupIds, aligned by index with titles.
                String id = cursor.getString(columnIndexId);
            	adapter.add("");
                String value = cursor.getString(columnIndexTitle);
                if (value == null) value = "";
                titles.add(value);
                groupIds.add(id);
            } while (cursor.moveToNext());

         }
        cursor.close();
        listView.setSelection(0);
        listView.setOnItemClickListener(itemClickListener);
	}
		




}
