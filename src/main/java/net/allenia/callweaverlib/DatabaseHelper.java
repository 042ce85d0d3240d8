/*
 * Manages the database schema: onCreate builds the filters, numbers and smstext tables the first
 * time the file is opened, onUpgrade drops and rebuilds them when the version rises, and
 * dropTables removes them and then the file.
 */
package net.allenia.callweaverlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Kept so that dropTables can delete the database file through the context.
     */
    Context context;
	public DatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	/**
	 * dbName must match the name given to the constructor, because deleteDatabase removes the file
	 * by that name; the callers pass "callweaver.db".
	 */
	public void dropTables (SQLiteDatabase database, String dbName)
	{
		database.execSQL("DROP TABLE IF EXISTS filters");
    	database.execSQL("DROP TABLE IF EXISTS numbers");
    	database.execSQL("DROP TABLE IF EXISTS smstext");
    	context.deleteDatabase(dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table filters (_id integer primary key autoincrement, "
        		+ "Name text not null, Type integer, Enabled integer, Active integer);");
    	database.execSQL("create table numbers (_id integer primary key autoincrement, "
        		+ "Name text not null, Type integer, Number text not null, Filter_id integer);");
    	database.execSQL("create table smstext (_id integer primary key autoincrement, "
        		+ "Text text not null, Selected integer);");

	}
	 @Override
     public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
             Log.w("TaskDBAdapter", "Upgrading from version " + 
                            oldVersion + " to " +
                            newVersion + ", which will destroy all old data");
             _db.execSQL("DROP TABLE IF EXISTS filters");
             _db.execSQL("DROP TABLE IF EXISTS numbers");
             _db.execSQL("DROP TABLE IF EXISTS smstext");
             onCreate(_db);
     }

}
