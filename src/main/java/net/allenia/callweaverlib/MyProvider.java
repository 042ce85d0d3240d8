/*
 * A content provider that exposes the call filters at one URI ("filters") under an authority
 * chosen from the package name. Queries return the database's filter cursor. Updates take an
 * "enabled" byte array, save each filter's allowed flag in load order, then start or stop the
 * blocking service and update the notification based on the first filter. Delete and insert always
 * throw.
 */
package net.allenia.callweaverlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class MyProvider extends ContentProvider 
{	 
	/**
	 * Static, and built only in onCreate, so matching fails if onCreate returned false before
	 * creating it.
	 */
	static private UriMatcher uriMatcher;    
	private CallWeaverDatabase dbHelper;
	
	@Override 
	public int delete(Uri uri, String where, String[] whereArgs){
		throw new IllegalArgumentException("Unsupported URI:" + uri);						
	}
	
	@Override
	public String getType(Uri uri){
		// Only match code 1 has a MIME type; every other URI throws.
		switch (uriMatcher.match(uri)) {
			case 1:
				return "vnd.sbsh.callweaver.cursor.dir/vnd.sbsh.callweaver.filter";			
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}										

	@Override
	public Uri insert(Uri uri, ContentValues values) {        
		throw new IllegalArgumentException("Unsupported URI:" + uri);				
	}

	@Override
	public boolean onCreate() {
		dbHelper = new CallWeaverDatabase(getContext());
        try{
        	dbHelper.open();
        }catch(SQLException ex){
			CallWeaverController db = new CallWeaverController(getContext());
			db.writeLog("ERROR 501:" + ex.getMessage());        	
        	return false;
        }

        // The store build uses its own authority
		String uri;
		if(getContext().getPackageName().contains("store"))
			uri = "net.allenia.provider.callweavers";
		else
			uri = "net.allenia.provider.callweaver";
        
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(uri, "filters", 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {		
		Cursor result = null;

		switch (uriMatcher.match(uri)) {
	        case 1:
	            result = dbHelper.getFilters();
	            break;
	    }
		return result;
	}

	/**
	 * Returns the number of filters updated, or -1 when the app is marked expired or when the byte
	 * array length doesn't equal the number of filters. For example, with three filters and
	 * enabled {0,1,1}, the first filter is set to not allowed, the others to allowed, and the
	 * service is started.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {		
		int result = -1;
		byte[] status;
		Context context = getContext();
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
		CallWeaverController db = new CallWeaverController(context);

		if(settings.getBoolean(context.getString(R.string.expired), false)){
			db.writeLog("Received new filter definition. Rejected because expired app.");
		}else{
		
			switch (uriMatcher.match(uri)) {
		        case 1:
		        {
		        	db.writeLog("Received new filter definition");
		        	ArrayList filters = db.loadCallFilters();					
		        	ContactFilter filter;
		        	status = values.getAsByteArray("enabled");
		        	// Every filter needs exactly one byte; on a mismatch nothing is saved and the
		        	// result stays -1.
		        	if(status.length == filters.size()){
		        		
						Iterator it = filters.iterator();			
						int i=0;
						while(it.hasNext()){
							filter = (ContactFilter)it.next();
							filter.setAllowed(status[i] == 0 ? false : true);
							i++;
		    			    dbHelper.saveFilter(filter);
						}	        		
							        
						// Change active filter
						Intent mI = new Intent(context, CallWeaverService.class);	
						if(!settings.getBoolean(context.getString(R.string.expired), false)){
							// A first filter that is not allowed means blocking is active, so the
							// service runs; otherwise it is stopped.
							if(status[0] == 0)			
								context.startService(mI);						
							else									
								context.stopService(mI);
						}else{	// If Expired set show all
							((ContactFilter)filters.get(0)).setAllowed(true);
							status[0] = 1;
							context.stopService(mI);
						}
						
						// The notification is shown when status[0] is 0, which matches the case
						// where the service was started.
						db.updateNotification(status[0] == 0 ? true : false,
							settings.getBoolean("lost_calls", false));
						
						result = filters.size();
		        	}
		            break;
		        }
		        default:
		        	throw new IllegalArgumentException("Unsupported URI:" + uri);
			}		
		}
		return result;
	}		
}
