/*
 * Lets the user view and edit the number rules that belong to one call filter, chosen by the
 * FILTER_ID extra. All rules are loaded into a static list, and only those whose group id matches
 * the filter are shown, so list positions have to be mapped back to list indexes. New rules come
 * back through onActivityResult from a text popup, the contact picker or the group list. Each add,
 * rename or delete is written to the database and then applied to the in-memory list before
 * refreshList rebuilds the rows. Old devices get on-screen buttons, while newer ones get an action
 * bar and an options menu.
 */
package net.allenia.callweaverlib;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class EditFilter extends Activity 
{
	CallWeaverController db;
	private ListView itemList;
	/**
	 * Holds every number rule from the database, for all filters; it is static, so it stays in
	 * place while this activity waits for a result from another activity.
	 */
	static ArrayList filters;
	private FilterListAdapter adapter;	
	/**
	 * Group id of the filter being edited; findItemIndex and refreshList use it to pick this
	 * filter's rules out of the shared list.
	 */
	private static int filterId;
	private static int renamePosition;	//Stores the position of the contact when renaming
	ContactFilter filter;
	private View.OnClickListener clickListener = new FilterButtonListener(this);					
	private ImageButton addButton;
	private ImageButton contactButton;
	private ImageButton categoryButton;
	private ImageButton logButton;
	private int sdkVersion;

	/**
	 * Turns a row position in the visible list into an index in the full list by counting only
	 * rules in the current group; for example, with group ids [2,1,2,1] and filterId 1, position 1
	 * maps to index 3. Returns -1 if the position is past the last matching rule.
	 */
	final int findItemIndex(int id)
	{
		int count = 0;
		int index = 0;
		Iterator<FilterRule> it = filters.iterator();
		while(it.hasNext())
		{
			FilterRule info = it.next();
			if(info.getGroupId() == this.filterId){
				if(count == id)
					return index;
				count++;
			}
			index++;
		}
		return -1;
	}

	/**
	 * Adds one empty placeholder row per rule in the current group, so the adapter's row count
	 * matches the group's rule count and row positions line up with findItemIndex.
	 */
	private void refreshList()
	{
		adapter.clear();			
		Iterator<FilterRule> it = filters.iterator();
		while(it.hasNext())
		{
			FilterRule info = it.next();

			if(info.getGroupId() == this.filterId){
				adapter.add("");
			}
		}				
		itemList.setSelection(0);
	}		

	/**
	 * Dispatches on the request code used when the other activity was started: 1 for a manual
	 * entry, 2 for a picked contact, 3 for a group and 7 for a rename. Cancelled results are
	 * dropped before any of these runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			//Manually add
			case 1:
				// Type 0 rule whose value is the first popup field and whose label is the second
				// field. The call log button also uses request code 1, so its result is handled
				// here as well.
				FilterRule newFilter = new FilterRule(this, -1, data.getStringExtra("STRING"), 0, filterId);
				try{
					newFilter.setLabel(data.getStringExtra("STRING_SECOND"));
					// The rule goes into the list only after the insert returns its database id,
					// so a failed insert leaves the list unchanged.
					newFilter.setId(db.insertNumberRule(newFilter));
					filters.add(newFilter);
					refreshList();					
				}catch(Exception ex){
					Toast.makeText(getApplicationContext(), getString(R.string.error_add_item), Toast.LENGTH_SHORT).show();	
					db.writeLog("ERROR 602 "+ ex.getMessage());
				}
				break;						
			//Add contact
			case 2:
				// Type 1 rule for a contact, with the display name as its value and the contact
				// _ID as its label.
				newFilter = new FilterRule(this, -1, "", 1, filterId);
				try{
					Uri contactData = data.getData();
					Cursor c =  getContentResolver().query(contactData, null, null, null, null);
					// If the picked contact URI gives no row, the rule is still inserted with an
					// empty value and no label.
					if (c.moveToFirst()) {
						newFilter.setValue(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));	
						newFilter.setLabel(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
					}
					c.close();				
					
	    			newFilter.setId(db.insertNumberRule(newFilter));
	    	        filters.add(newFilter);
					refreshList();						
				}catch(Exception ex){
					Toast.makeText(getApplicationContext(), getString(R.string.error_add_item), Toast.LENGTH_SHORT).show();
					db.writeLog("ERROR 603"+ ex.getMessage());
				}					
				break;
			//Add group
			case 3:						
				// Type 2 rule built from the group list's STRING and STRING_SECOND extras.
				newFilter = new FilterRule(this, -1, data.getStringExtra("STRING"), 2, filterId);
				try{
					newFilter.setLabel(data.getStringExtra("STRING_SECOND"));				
					newFilter.setId(db.insertNumberRule(newFilter));
					filters.add(newFilter);
					refreshList();					
				}catch(Exception ex){
					Toast.makeText(getApplicationContext(), getString(R.string.error_add_item), Toast.LENGTH_SHORT).show();
					db.writeLog("ERROR 602 "+ ex.getMessage());
				}							
				break;						
			//Rename item
			case 7:
				((FilterRule)filters.get(renamePosition)).setValue(data.getStringExtra("STRING"));
				db.saveNumberRule((FilterRule)filters.get(renamePosition));
				refreshList();
		}		
	}		

	public boolean onContextItemSelected (MenuItem item) 
	{		
		FilterRule selected;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = findItemIndex((int)info.id);  //info.id is relative to the visible list
		// we need the absolute position in the stored list
		selected = (FilterRule)filters.get(position);						
		
		switch(item.getItemId()) 
		{
			//Rename item
			case 5:
			{		
				// Stored in a static field so the index is still there when the rename result
				// arrives in onActivityResult with request code 7.
				renamePosition = position;
				Intent myIntent = new Intent(this, EditTextPopup.class);
				myIntent.putExtra("TITTLE", getString(R.string.item_name));
				myIntent.putExtra("STRING", selected.getValue());
				startActivityForResult(myIntent, 7);													
			}break;				
			
			//Delete item
			case 6:
			{				
				// The rule is removed from the database first, then from the list by the same
				// index, so both stay in step.
				db.deleteNumberRule((FilterRule)filters.get(position));
				filters.remove(position);
				refreshList();								
			}break;
			
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		adapter = new FilterListAdapter(this, this);
		
		// Kept so onCreateOptionsMenu can decide whether to inflate the action bar menu.
		sdkVersion = android.os.Build.VERSION.SDK_INT;

		// Before Honeycomb there is no action bar, so the layout with its own add, category,
		// contact and log buttons is used, all sharing one click listener.
		if(sdkVersion<android.os.Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
			setTheme(android.R.style.Theme_Light);
			setContentView(R.layout.edit_filter);

			addButton = (ImageButton) findViewById(R.id.btn_add);
			addButton.setOnClickListener(clickListener);
			categoryButton = (ImageButton) findViewById(R.id.btn_cat);
			categoryButton.setOnClickListener(clickListener);
			contactButton = (ImageButton) findViewById(R.id.btn_cont);
			contactButton.setOnClickListener(clickListener);
			logButton = (ImageButton) findViewById(R.id.btn_log);
			logButton.setOnClickListener(clickListener);

			ListView mainView = (ListView) findViewById(R.id.item_list);
			mainView.setBackgroundColor(Color.WHITE);
			mainView.setCacheColorHint(Color.WHITE);
		}
		else{
			setContentView(R.layout.edit_filter_11up);
			ActionBar actionBar = getActionBar();
			actionBar.setTitle(R.string.user_filter_summary);
			actionBar.setDisplayHomeAsUpEnabled(true);		
		}
		
		//Get the filter id
		Intent myIntent = getIntent();		
		// Falls back to filter 1 when the caller gives no id.
		filterId = myIntent.getIntExtra("FILTER_ID", 1);							

		//Load the number rules
		db = new CallWeaverController(this);
		filters = db.loadNumberRules();

		//Hide the tip if tips are disabled
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (!settings.getBoolean("show_tips", true))
			((TextView)findViewById(R.id.tip_2)).setVisibility(View.GONE);		
		// Checkbox							
		CheckBox enabledBox = (CheckBox)findViewById(R.id.reject_sms);
		boolean enabled = true;
		// The checkbox shows the filter as enabled only if the filter exists and is active.
		filter = db.findCallFilterById(filterId);
		if(filter == null || !filter.isActive())
			enabled = false;

		enabledBox.setChecked(enabled);
		enabledBox.setOnCheckedChangeListener(new FilterCheckListener(this));

	    this.itemList = (ListView) findViewById(R.id.item_list);
		itemList.setAdapter(adapter);
		registerForContextMenu(itemList);

		refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// Maps the pressed row to its index in the full list so the menu header can show that
		// rule's value.
		int id = findItemIndex((int)info.id);
		FilterRule clicked = (FilterRule)filters.get(id);				
		menu.setHeaderTitle(clicked.getValue());
		// Item ids 5 and 6 are the cases handled in onContextItemSelected.
		menu.add(0, 5, 0, getString(R.string.rename_item)); 
		menu.add(0, 6, 0, getString(R.string.delete_item)); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Older devices get no options menu, because their on-screen buttons do the same jobs.
	    if(sdkVersion>=android.os.Build.VERSION_CODES.HONEYCOMB){
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.options_ef, menu);
	    }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = null;
		if (item.getItemId() == android.R.id.home) {
	            // app icon in action bar clicked; go home
	            Intent intent = new Intent(this, CallWeaver.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            return true;
		}
		//Add number
		if (item.getItemId() == R.id.btn_add)
		{
			myIntent = new Intent(EditFilter.this, EditTextPopup.class);
			myIntent.putExtra("TITTLE", getString(R.string.add_item));
			myIntent.putExtra("FIRST", getString(R.string.item_name));
			myIntent.putExtra("SECOND", getString(R.string.item_number));
			startActivityForResult(myIntent, 1);
		}
		//Add contact
		else if (item.getItemId() == R.id.btn_cont)
		{
			myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(myIntent, 2);						
		}
		//Add group
		else if (item.getItemId() == R.id.btn_cat)
		{
			myIntent = new Intent(EditFilter.this, DisplayGroupList.class);
			startActivityForResult(myIntent, 3);						
		}
		//Call log
		else if (item.getItemId() == R.id.btn_log)
		{
			myIntent = new Intent(this, DisplayCallLog.class);
			startActivityForResult(myIntent, 1);
		}
		
    	// Returns false even after starting an activity for one of the add items; only the home
    	// item returns true.
    	return false;				
	}
   
}
