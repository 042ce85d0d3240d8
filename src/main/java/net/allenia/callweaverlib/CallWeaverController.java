/*
 * Connects the app's screens to stored data and device settings. Each data method opens a fresh
 * CallWeaverDatabase, runs one operation, closes it, and logs failures through writeLog as
 * numbered ERROR messages. Call filters and number rules are cached in static lists:
 * loadCallFilters and loadNumberRules clear and refill them, and findCallFilterById and
 * findContactName read them. A controller must be constructed before LogWriter or any other code
 * reads the shared static prefs; construction also installs a CrashReporter as the default
 * uncaught-exception handler for every thread. Other members manage the ongoing notification, the
 * stored SMS texts, the app folder on external storage and a probe of ring and notification
 * volumes.
 */
package net.allenia.callweaverlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class CallWeaverController{	
	/**
	 * Static, so every controller instance shares it. loadCallFilters clears and refills it and
	 * returns this same list object, so a caller holding an earlier result sees it change.
	 */
	private static ArrayList  callFilters = new ArrayList();
	/**
	 * Static cache that loadNumberRules refills. findContactName reloads it on every lookup that
	 * finds no matching contact.
	 */
	private static ArrayList numberRules = new ArrayList();
	private Context context;
	/**
	 * Every constructor call sets it, and LogWriter reads it statically, so it stays null until
	 * the first controller exists.
	 */
	static SharedPreferences prefs;

	/**
	 * Each construction replaces both the process-wide default uncaught-exception handler and the
	 * shared prefs, so the most recently created controller's context is the one in use.
	 */
	public CallWeaverController(Context c){
		this.context=c;
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.context));
		CallWeaverController.prefs = PreferenceManager.getDefaultSharedPreferences(this.context); 
	}

	/**
	 * @return the callFilters
	 */
	public ArrayList loadCallFilters() {
		// Cleared first, so after a failed load the cache is empty rather than holding stale
		// filters.
		callFilters.clear();
		
			CallWeaverDatabase ds=new CallWeaverDatabase(context);
	    try {
			ds.open();
		}catch(SQLException ex){
			writeLog("ERROR 201:"+ex.getMessage());
			return null;
		}
		
		// Defaults to 0 when absent. checkFileVersion stores the installed versionCode under this
		// key.
		int cfile_version=prefs.getInt("file_version", 0);
		boolean sms_rej=prefs.getBoolean("reject_sms", false);
		
		try{
		Cursor c=ds.getFilters();
		// The defaults are added after this connection closes, because storeCallFilters opens its
		// own connection to save them.
		if (c.getCount()==0){
			c.close();
			ds.close();
			//add defaults
			callFilters.add(new ContactFilter(this.context,1,this.context.getString(StringResources.all_callers) , 0));
			callFilters.add(new ContactFilter(this.context,2,this.context.getString(StringResources.contact_caller), 1));
			callFilters.add(new ContactFilter(this.context,3,this.context.getString(StringResources.non_contact_caller), 2));
			callFilters.add(new ContactFilter(this.context,4,this.context.getString(StringResources.unidentified_caller), 3));			
			storeCallFilters(callFilters);
			return callFilters;		
		}
		
		
		c.moveToFirst();
		do{
	        // These placeholder values are overwritten from the row's columns before the filter is
	        // kept.
	        ContactFilter mas3=new ContactFilter(this.context, 0,"", -1);
	        try{
	        mas3.setListId(c.getInt(c.getColumnIndex("_id")));
	        mas3.setName(c.getString(c.getColumnIndex("Name")));
	        mas3.setMode(c.getInt(c.getColumnIndex("Type")));
	        mas3.setAllowed((c.getInt(c.getColumnIndex("Enabled"))>0));
	        //before file version 13 the active flag comes from the reject_sms preference
	        if(cfile_version<13){
	        	// Example: with file_version 12 and reject_sms true, every loaded filter becomes
	        	// active whatever its Active column holds.
	        	mas3.setActive(sms_rej);
	        }else{
	        	mas3.setActive((c.getInt(c.getColumnIndex("Active"))>0));
	        }
	        //dont load calls mode
	        if (mas3.getMode()!=4){
	        	callFilters.add(mas3);
	        } else {
	        	// A mode-4 row is deleted through a separate deleteCallFilter connection while
	        	// this cursor is still open.
	        	this.deleteCallFilter(mas3);
	        }
	        }catch(Exception ex){
	        	writeLog("ERROR 202:"+ex.getMessage());
	        	ds.close();
	        	return null;
	        }
	        	      
		}while(c.moveToNext());
		c.close();
	    } catch(Exception ex) {
	    	writeLog("ERROR 203:"+ex.getMessage());
	    	ds.close();
	    	return null;
	    }
	    ds.close();
		
		return callFilters;
	}
	
	/**
	 * Uses selectedSms as an out-parameter, so it needs length at least 1. Index 0 gets the
	 * selected row's _id minus 1, or -1 when no row is marked. For example, a selected row with
	 * _id 3 gives 2, which matches the list position only while ids run consecutively from 1.
	 */
	public ArrayList loadSmsTexts(Integer[] selectedSms){
		selectedSms[0]=-1;
		ArrayList smss=new ArrayList();
		CallWeaverDatabase ds=new CallWeaverDatabase(this.context);
		try{
			ds.open();
			Cursor c=ds.getSmsTexts();
			// An empty table is seeded with two default texts, neither selected, so selectedSms[0]
			// stays -1.
			if (c.getCount()==0){
				ds.insertSmsText(this.context.getString(StringResources.sms_text1),0);
				smss.add(this.context.getString(StringResources.sms_text1));
				ds.insertSmsText(this.context.getString(StringResources.sms_text2),0);
				smss.add(this.context.getString(StringResources.sms_text2));
				c.close();
			} else{
				c.moveToFirst();
								
				do{
					smss.add(c.getString(c.getColumnIndex("Text")));
					if(c.getInt(c.getColumnIndex("Selected"))!=0)selectedSms[0]=c.getInt(c.getColumnIndex("_id"))-1;
				}while(c.moveToNext());
				c.close();
			}
			ds.close();
		} catch(Exception  e){
			// An error whose message mentions smstext is treated as a broken table: the table is
			// rebuilt and the method calls itself again to reload.
			if (e.getMessage().contains("smstext")){
				ds.recreateSmsTable();
				ds.close();
				smss=loadSmsTexts(selectedSms);
			}else{
				writeLog("ERROR 219:"+ e.getMessage());
			}

			
		}
		
		return smss;		
	}

	/**
	 * 
	 * @param listId
	 *            callFilter list ID
	 * @return corresponding callFilter object
	 */
	public ContactFilter findCallFilterById(int listId) {
		// Reads only the static cache from the last loadCallFilters, so it returns null before any
		// load or after a failed one.
		if (callFilters == null || callFilters.isEmpty())return null;
		for (Iterator iter = callFilters.iterator(); iter.hasNext();) {
			ContactFilter clf = (ContactFilter) iter.next();
			if (clf.getListId() == listId) {
				return clf;
			}
		}
		return null;
	}
	
	/**
	 * Scans the given list and returns the first filter whose list id matches, or null. Every
	 * element must be a ContactFilter or the cast throws.
	 */
	public ContactFilter findCallFilterInList(ArrayList flist,int listId) {
		ContactFilter clf;
		for (Iterator iter = flist.iterator(); iter.hasNext();) {
			clf= (ContactFilter) iter.next();
			if (clf.getListId() == listId) {return clf;}
		}
		return null;
	}

	
	/**
	 * Returns at once. A new LogWriter thread does the write and keeps the message only when
	 * log_mode is on or the text contains ERROR.
	 */
	public void writeLog(String text)
	{
		LogWriter log=new LogWriter(this, text);
		log.start();	
	}
	
	/**
	 * Calls the same saveFilter as insertCallFilter but discards the returned id.
	 */
	public void saveCallFilter(ContactFilter item)
	{
		CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	    try {
			ds.open();
		    ds.saveFilter(item);
			ds.close();
			return;
		}catch(SQLException ex){
			this.writeLog("ERROR 207:"+ex.getMessage());
			return;
		}
	}
	/**
	 * Calls the same saveNumber as insertNumberRule but discards the returned id.
	 */
	public void saveNumberRule(FilterRule item)
	{
		CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	    try {
			ds.open();
		    ds.saveNumber(item);
			ds.close();
			return;
		}catch(SQLException ex){
			this.writeLog("ERROR 214:"+ex.getMessage());
			return;
		}
	}
	
	
	/**
	 * Cancels the notification and clears lost_calls when notifications are off, or when
	 * lostCalls is false and taskbar_icon is off. Otherwise it shows an ongoing notification,
	 * using the notify_lost icon when lostCalls is true. The app_name value is the notification
	 * id, and notify and cancel must use the same id.
	 */
	public void updateNotification( boolean anablednotify,boolean lostCalls){
		  int icon = 0;
		  NotificationManager mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		  boolean tbi=prefs.getBoolean("taskbar_icon", true);
		  // The second clause reduces to notifications on, no lost calls and taskbar_icon off.
		  // Example: (true, false) cancels when taskbar_icon is off and shows the plain notify
		  // icon when it is on.
		  if((!anablednotify)||(anablednotify&& !lostCalls &&!tbi)){
			  mNotificationManager.cancel( StringResources.app_name);
			  SharedPreferences.Editor prfe=prefs.edit();
			  prfe.putBoolean("lost_calls", false);
			  prfe.commit();
			  return;
		  } else{ 
			  // Reaching here means notifications are on and either lostCalls or tbi is true, so
			  // this branch always sets icon to one of the two drawable ids.
			  if (lostCalls|| (tbi))
			   icon =lostCalls?DrawableIds.notify_lost:DrawableIds.notify;
		  } 
		
		  if (icon!=0){
			  
	      String ticker =this.context.getString(StringResources.notify_text);
	      Notification n = new Notification(icon, ticker, System.currentTimeMillis());

	      Intent notificationIntent = new Intent(this.context,CallWeaver.class);
		  
		 
	      PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);
		  
	      
	      n.setLatestEventInfo(this.context, this.context.getString(StringResources.app_name), ticker, contentIntent);
	      
	      // Together these flags keep the notification in place until cancel is called with the
	      // same app_name id.
	      n.flags|=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
	      mNotificationManager.notify(StringResources.app_name, n);
		  }
	}
	/**
	 * Returns the value stored before this call, then records the installed versionCode, so on
	 * first run it returns 0. Call order matters: a loadCallFilters that runs after this sees the
	 * new versionCode in file_version, not the old one.
	 */
	public int checkFileVersion(){
		int fileversion=prefs.getInt("file_version", 0);
		PackageInfo pi=new PackageInfo();
		try{
			pi=this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			if(fileversion!=pi.versionCode){
				SharedPreferences.Editor prfe=prefs.edit();
				prfe.putInt("file_version", pi.versionCode);
				prfe.commit();
			}
		}catch(PackageManager.NameNotFoundException e){
			writeLog("ERROR 218:"+e.getMessage());
		}
	 return fileversion;
	}
	


	/**
	 * 
	 * @param item
	 * @return -1 if failed success if returns ID 
	 */
	public int insertCallFilter(ContactFilter item)
	{
		// Stays -1 if opening or saving throws SQLException. Otherwise it is the id returned by
		// saveFilter, narrowed to int.
		int result = -1;
		CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	    try {
			ds.open();
		    result=(int)ds.saveFilter(item);
			ds.close();
		}catch(SQLException ex){
			this.writeLog("ERROR 208:"+ex.getMessage());
		}
		return result;
	}
	public int insertNumberRule(FilterRule item)
	{
		int result = -1;
		CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	    try {
			ds.open();
		    result=(int)ds.saveNumber(item);
			ds.close();
		}catch(SQLException ex){
			this.writeLog("ERROR 215:"+ex.getMessage());
		}
		return result;
	}
	
	
	
	
	/**
	 * Writes a system-wide setting through Settings.System, which needs the app's permission to
	 * write system settings.
	 */
	private void setNotificationsUseRingVolume(boolean newValue){
		Settings.System.putInt(this.context.getContentResolver(), "notifications_use_ring_volume", newValue ? 1 : 0);
	}
	private boolean getNotificationsUseRingVolume(){
		// When the setting is missing the value counts as 1, meaning notifications follow the ring
		// volume.
		return Settings.System.getInt(this.context.getContentResolver(), "notifications_use_ring_volume", 1) == 1;
	}


	/**
	 * Checks whether ring and notification volumes can be set separately. With linking off, it
	 * sets them to 1/2 and then to 2/1 and returns false if either read-back differs. The empty
	 * catch lets the restore steps below run even when the probe throws, so the earlier linking
	 * setting and both volumes are put back.
	 */
	public boolean checkVolumeControl(){
		AudioManager am = (AudioManager) this.context.getSystemService(this.context.AUDIO_SERVICE);
		boolean um=getNotificationsUseRingVolume();
		int RingVol=am.getStreamVolume(AudioManager.STREAM_RING);
		int NotificationVol=am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		boolean result=true;
		try{
			setNotificationsUseRingVolume(false);
	
			am.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
			
			if((am.getStreamVolume(AudioManager.STREAM_RING)!=1) || ((am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=2)))result=false;
			
			am.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
			
			if((am.getStreamVolume(AudioManager.STREAM_RING)!=2) || ((am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=1)))result=false;
		}catch(Exception e){
		}
		
		setNotificationsUseRingVolume(um);
		am.setStreamVolume(AudioManager.STREAM_RING, RingVol, 0);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, NotificationVol, 0);
		return(result);
		
	}
	
	
	
	/* callog filters to database */	
	
	
	private void storeCallFilters(ArrayList cfl){
		// Saves every filter over one connection. An SQLException ends the loop and is logged as
		// ERROR 204.
		if(cfl.isEmpty())return;
		CallWeaverDatabase h = new CallWeaverDatabase(this.context);
		try{
		h.open();
		for (Iterator iter = cfl.iterator(); iter.hasNext();) {
			ContactFilter clf = (ContactFilter) iter.next();
			h.saveFilter(clf);
			}
		h.close();
		} catch(SQLException se){
			writeLog("ERROR 204:"+se.getMessage());
		}
	}
	
	/**
	 * Deletes by list id only; neither the passed object nor the static cache changes.
	 */
	public void deleteCallFilter(ContactFilter item){
	     CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	     try {
	  	ds.open();
	    ds.deleteFilter(item.getListId());
		ds.close();
	  } catch(SQLException ex){
		this.writeLog("ERROR 209:"+ex.getMessage());
	  }
	}
	/**
	 * Deletes by rule id only; the static numberRules cache does not change.
	 */
	public void deleteNumberRule(FilterRule item){
	     CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
	     try {
	  	ds.open();
	    ds.deleteNumber(item.getId());
		ds.close();
	  } catch(SQLException ex){
		this.writeLog("ERROR 216:"+ex.getMessage());
	  }
	}
	/**
	 * Drops the calls table and then deletes the whole database. clearCallLog below only
	 * drops the table. Both log ERROR 205.
	 */
	public void resetAllData(){
		 CallWeaverDatabase ds = new CallWeaverDatabase(context);
	  try {
		   ds.open();
		   ds.dropCallsTable();
		   ds.deleteDatabase();
		   ds.close();
	  } catch(SQLException ex){
		    writeLog("ERROR 205:"+ex.getMessage());
	  }
	}
	public void clearCallLog(){
		 CallWeaverDatabase ds = new CallWeaverDatabase(context);
	  try {
		   ds.open();
		   ds.dropCallsTable();
		   ds.close();
	  } catch(SQLException ex){
		    writeLog("ERROR 205:"+ex.getMessage());
	  }
	}
	
	
	/**
	 * Returns the Text of the first row whose Selected flag is non-zero. It returns the empty
	 * string when no row is selected, the table is empty or reading fails.
	 */
	public String getSelectedSmsText(){
		String res="";
		CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
		try{
			ds.open();	
			Cursor c=ds.getSmsTexts();
			if (c.getCount()!=0){
				c.moveToFirst();
				do{
				if(c.getInt(c.getColumnIndex("Selected"))!=0){
					res=c.getString(c.getColumnIndex("Text"));
					c.close();
					ds.close();
					return res;	
				}
				}while (c.moveToNext());
				c.close();
				ds.close();
			} else {
				c.close();
				ds.close();
			}
		}catch(Exception ex){
			writeLog("ERROR 221:"+ex.getMessage());
		}
		return res;
	}
	/**
	 * Rebuilds the table, then inserts the non-empty texts in list order. selected is an index
	 * into smss that counts empty entries too. Example: ["a", "", "b"] with selected 2 stores a
	 * and b, with b marked.
	 */
	public void saveSmsTexts(ArrayList smss,int selected){
		 CallWeaverDatabase ds = new CallWeaverDatabase(this.context);
		  try {
			   ds.open();
			   ds.recreateSmsTable();
			   int i=0;
			   for (Iterator iter = smss.iterator(); iter.hasNext();) {
					String text = (String) iter.next();
					int sel=(selected==i)?1:0;
					if(!text.equals("")){
						ds.insertSmsText(text, sel);
					}
					// i also advances for skipped empty texts, so selected keeps pointing at the
					// caller's list position.
					i++;
				}
			   ds.close();
		  } catch(SQLException ex){
			   this.writeLog("ERROR 220:"+ex.getMessage());
		  } 
	}
	
	/**
	 * Creates CallWeaver under external storage if it is absent and returns its path. Any
	 * exception is replaced by one whose message is only ERROR 206.
	 */
	public String getAppFolder() throws Exception{
		try{
		    File root = android.os.Environment.getExternalStorageDirectory();
		    String path = root.getAbsolutePath(); 
		    
		    File f= new File(path,"CallWeaver");
		      f.mkdirs();
		      
		      
		      String folder=path+"/"+"CallWeaver";
		    
		      return (folder);
		    }
		    catch (Exception e){
		      throw new Exception("ERROR 206"); 
		    }
	}
	
	/**
	 * Checks write access by creating the named file in the app folder and deleting it. It returns
	 * true only when the delete succeeds and logs failures as ERROR 217.
	 */
	public boolean canWriteFileNamed(String fileName){
		boolean result=false;
		try{
		File f=new File(this.getAppFolder(),fileName);
	   
		f.createNewFile();
		result=f.delete();
		}catch(Exception e){
			writeLog("ERROR 217:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches callNumber against every contact phone row and returns that contact's display name.
	 * If no contact matches, it matches the stored number rules and returns the rule's value. It
	 * returns the empty string for an empty number or no match. PhoneNumberUtils.compare treats
	 * differently formatted forms of the same number as equal.
	 */
	public String findContactName(String callNumber ){
		if(callNumber.equals("")) return ("");
		ContentResolver conResolver = context.getContentResolver();
		// The query selects every phone row; the loop below does the matching with
		// PhoneNumberUtils.compare.
		Cursor cursor = conResolver.query(Data.CONTENT_URI,  new String[] { Phone.NUMBER,Phone.DISPLAY_NAME }, "mimetype='vnd.android.cursor.item/phone_v2'",null, null);
		/* Find a Contact Name */
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String contactnumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				if (PhoneNumberUtils.compare(callNumber,contactnumber)) {
					String result=cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					cursor.close();
					return (result);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
			//if not found, look it up in the stored number rules
			loadNumberRules();
			
			// Iterates the static list, not loadNumberRules' return value, so after a failed load
			// the list is empty and nothing matches.
			for (Iterator iter2=numberRules.iterator(); iter2.hasNext();) {
				FilterRule nrl=(FilterRule) iter2.next();

				// getLabel holds the rule's Number column and getValue its Name column, as
				// loadNumberRules maps them.
				if (PhoneNumberUtils.compare(callNumber, nrl.getLabel())) {
				
					return  (nrl.getValue());
				}
			}
		return (""); 
	}
	
	/**
	 * Follows loadCallFilters: it clears the static cache, returns null on any database error,
	 * deletes rows of type 4 and otherwise returns the same static list. Unlike call filters, an
	 * empty table gives an empty list with no defaults.
	 */
	public ArrayList loadNumberRules() {
		numberRules.clear();
	   
		CallWeaverDatabase ds=new CallWeaverDatabase(context);
	    try {
			ds.open();
		}catch(SQLException ex){
			this.writeLog("ERROR 210:"+ex.getMessage());
			return null;
		}
	  
	  try{
		final Cursor c=ds.getNumbers();
		if (c.getCount()==0) { c.close(); ds.close(); return numberRules; }
		c.moveToFirst();
		do{
	        FilterRule mas4=new FilterRule(context,0,"",-1,-1);
	        try{
	        mas4.setId(c.getInt(c.getColumnIndex("_id")));
	        mas4.setValue(c.getString(c.getColumnIndex("Name")));
	        mas4.setType(c.getInt(c.getColumnIndex("Type")));
	        mas4.setLabel(c.getString(c.getColumnIndex("Number")));
	        mas4.setGroupId(c.getInt(c.getColumnIndex("Filter_id")));
	        if(mas4.getType()!=4){
	        numberRules.add(mas4);
	        }else {
	        	this.deleteNumberRule(mas4);
	        }
	        }catch(Exception exe){
	        	this.writeLog("ERROR 211:"+exe.getMessage());
	        	return null;
	        }
	        	      
		}while(c.moveToNext());
		c.close();
	    } catch(Exception ex){
	    	this.writeLog("ERROR 212:"+ex.getMessage());
	    	return null;
	    }
	    ds.close();
		return numberRules;	
	}	
}
