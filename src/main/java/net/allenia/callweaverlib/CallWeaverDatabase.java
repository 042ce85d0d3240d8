/*
 * Wraps the SQLite database file "callweaver.db" through DatabaseHelper. The constructor only
 * builds the helper; open() or getDatabase() must run first to fill the shared database handle
 * that every insert, query, delete and close uses. The filters, numbers and smstext tables come
 * from the helper, while the calls table exists only after recreateCallsTable. saveFilter and
 * saveNumber update the row with a matching _id or insert a new one, and the query methods hand
 * back cursors for the caller to close.
 */
package net.allenia.callweaverlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CallWeaverDatabase {
	
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	private final Context context;
	
	
	public CallWeaverDatabase(Context context)
	{
		// Installs CrashReporter as the default uncaught exception handler for every thread in the
		// process, and each construction replaces it again.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(context));
		this.context = context;
		// Schema version 1 is fixed here; no connection is opened until open() or getDatabase().
		helper = new DatabaseHelper(this.context,"callweaver.db",null,1);
	}
	
	
	public long insertSmsText(String text, int selected)
	{
		ContentValues values = new ContentValues();
		values.put("Text",text);
		values.put("Selected",selected);
		// Returns the new row id, or -1 when the insert fails.
		return database.insert("smstext",null,values);
	}
	
	/**
	 * Writes to the calls table, which only recreateCallsTable creates; the when value goes into
	 * Time, which getCalls sorts on.
	 */
	public long insertCall(String name,int accepted,String number,int filterId, long when)
	{
		ContentValues values = new ContentValues();
		values.put("Filter_id",filterId);
		values.put("Name",name);
		values.put("Accepted",accepted);
		values.put("Number",number);
		values.put("Time",when);
		return database.insert("calls",null,values);
		
	}
	
	/**
	 * Update-or-insert keyed by the filter's list id. The two branches return different things:
	 * update gives the number of rows changed (1 for a match), insert gives the new row id or -1.
	 * The insert does not write _id, so a filter with list id 7 that has no row gets the next
	 * autoincrement id, for example 1, not 7.
	 */
	public long saveFilter(ContactFilter filter){
		boolean exists = false;
		int listId = filter.getListId();
		//Check if filter exists
		Cursor result = database.query("filters", new String[] {"_id","Name","Type"},
	             "_id = '"+listId+"'", null, null, null, null);
		exists = (result.getCount() > 0);
		
		ContentValues values = new ContentValues();
		values.put("Name",filter.getName());
		values.put("Type",filter.getMode());
		// ContentValues binds the booleans so SQLite stores them as the integers 1 and 0.
		values.put("Enabled",filter.isAllowed());
		values.put("Active",filter.isActive());
		long ret;
		if (exists)
		{
			ret = database.update("filters", values, "_id="+listId, null);
		} else
		{
			ret = database.insert("filters",null, values);
		}
		
		// The cursor is only used for its row count and is closed once the write is done.
		result.close();
		return ret;
	}
	
	
	/**
	 * Same update-or-insert as saveFilter, keyed by the rule's id and writing to the numbers
	 * table.
	 */
	public long saveNumber(FilterRule filter) {
		boolean exists = false;
		int itemId = filter.getId();
		//Check if number exists
		Cursor result = database.query("numbers", new String[] {"_id","Filter_id","Name","Type","Number"},
	             "_id = '"+itemId+"'", null, null, null, null);
		exists = (result.getCount() > 0);
		ContentValues values = new ContentValues();
		values.put("Filter_id",filter.getGroupId());
		// Column mapping as written: Name takes getValue(), Number takes getLabel(), Filter_id
		// takes getGroupId().
		values.put("Name",filter.getValue());
		values.put("Type",filter.getType());
		values.put("Number",filter.getLabel());
		
		long ret;
		if (exists)
		{
			ret = database.update("numbers",values, "_id="+itemId, null);
		} else
		{
			ret = database.insert("numbers",null, values);
		}
		
		result.close();
		return ret;
	}
	
	/**
	 * Must run before any method that uses the database field, which stays null until then;
	 * returning this allows new CallWeaverDatabase(context).open().
	 */
	public CallWeaverDatabase open ()
	{
		database = helper.getWritableDatabase();
		return this;
	}
	
	
	public boolean deleteFilter(long deleteId)
	{
		// True only when at least one row was deleted; an unknown id gives false.
		return database.delete("filters","_id="+deleteId, null) > 0;
	}
	
	
	public SQLiteDatabase getDatabase()
	{
		// Also stores the handle in the field, so later calls work just as after open().
		database = helper.getWritableDatabase();
		return database;
	}
	
	public boolean deleteNumber(long deleteId)
	{
		return database.delete("numbers","_id="+deleteId, null) > 0;
	}
	
	public void close()
	{
		// Needs an earlier open() or getDatabase(); otherwise the field is null.
		database.close();
	}
	
	public void deleteDatabase()
	{
		// Drops three tables and then deletes the database file, which takes the calls table with
		// it.
		helper.dropTables(database,"callweaver.db");
	}
	
	public Cursor getFilters() 
	{
	      // Rows come in no fixed order; the caller owns the cursor and must close it.
	      return database.query("filters", new String[] {"_id","Name","Type","Enabled","Active"},
		              null, null, null, null, null);
	}
	
	
	public Cursor getNumbers() 
	{
	      return database.query("numbers", new String[] {"_id","Filter_id","Name","Type","Number"},
	              null, null, null, null, null);
	}
	
	/**
	 * Discards every stored call and rebuilds the calls table; this is the only place that creates
	 * it.
	 */
	public void recreateCallsTable()
	{
		database.execSQL("DROP TABLE IF EXISTS calls");
    	database.execSQL("create table calls (_id integer primary key autoincrement, "
        		+ "Name text not null, Accepted integer, Number text not null, Filter_id integer, Time long);");

	}
	
	public void dropCallsTable()
	{
		// Until recreateCallsTable runs again, insertCall returns -1 and getCalls throws because
		// the table is missing.
		database.execSQL("DROP TABLE IF EXISTS calls");
	}

	public Cursor getCalls()
	{
		// Newest calls come first through the Time DESC ordering.
		return database.query("calls", new String[] {"_id","Filter_id","Name","Accepted","Number","Time"},
	              null, null, null, null, "Time DESC");
	}
	
	/**
	 * Discards all saved texts and rebuilds smstext with the same columns as
	 * DatabaseHelper.onCreate.
	 */
	public void recreateSmsTable()
	{
		database.execSQL("DROP TABLE IF EXISTS smstext");
    	database.execSQL("create table smstext (_id integer primary key autoincrement, "
        		+ "Text text not null, Selected integer);");

	}
	
	public Cursor getSmsTexts()
	{
		try{
		return database.query("smstext", new String[] {"_id","Text","Selected"},
              null, null, null, null, null);
		} catch(Exception e)
		{
			throw e;
		}
		
	}
	
	
}
