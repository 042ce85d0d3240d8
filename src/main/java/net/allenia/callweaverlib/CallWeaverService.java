/*
 * Runs as an Android service that registers one receiver for phone-state, SMS and MMS broadcasts,
 * and offers package-visible methods to the receiver, binder and runnables it builds with itself.
 * filterCall walks the filter list from CallWeaverController to decide whether a call or message
 * passes, and records its decisions through store.writeLog, Log and logCall, which writes to the
 * calls table of CallWeaverDatabase. The mute methods save the current AudioManager values in
 * static fields, where -1 means nothing is saved, and post a delayed runnable. The restore methods
 * write the saved values back and reset them to -1, so a restore must happen before a later mute
 * saves again. onCreate must run first because it sets the shared static AudioManager and the
 * controller.
 */
package net.allenia.callweaverlib;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;

public class CallWeaverService extends Service {

	/**
	 * Created in onCreate, and replaced by a controller built from the caller's context on every
	 * muteRinger call; the filters and the text log both come through it.
	 */
	CallWeaverController store = null;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Each saved value is -1 until a mute captures the current setting, and goes back to -1 on
	 * restore; being static, the values outlive a single service instance within the same process.
	 */
	private static int savedStreamVolume=-1;
	private static int savedVibrateSetting=-1;
	private static int savedRingerMode=-1;
	private static int savedNotificationVolume=-1;
	private static int savedNotificationVibrate=-1;
	/**
	 * Static and set only in onCreate; every mute and restore method dereferences it, so onCreate
	 * must have run in this process first.
	 */
	private static AudioManager audioManager;
    static boolean smsMuted = false;
    static String lastSender;
    static Context appContext;
    static boolean callControlReady;

    
	static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * SMS MMS support
	 */
	static boolean rejectSms=false;

	 /**
	  * Reads the address rows of MMS id and returns the last one that is numeric once dashes are
	  * removed, or else the first non-null one; for example rows "abc" then "555-1234" give
	  * "555-1234", and "abc" then "xyz" give "abc". Null comes back when the cursor is null or
	  * holds no non-null address.
	  */
	 final String getMmsAddress(int id) {
		  String address = null;
		  String selectionAdd = new String("msg_id=" + id);
		  // The id goes in as a String so MessageFormat inserts it verbatim; a bare int would get
		  // grouping, e.g. 1234 as "1,234" in an English locale, breaking the URI.
		  String uriStr = MessageFormat.format("content://mms/{0}/addr", String.valueOf(id));
		  Uri uriAddress = Uri.parse(uriStr);
		  Cursor c = getContentResolver().query(uriAddress, null,
		      selectionAdd, null, null);
	 
		  if (c != null && c.moveToFirst()) {
			  do{
				  String value = c.getString(c.getColumnIndex("address"));
	 
				  if (value != null) {
					  try {
						  // parseLong only tests the value and its result is discarded; a numeric
						  // value replaces any earlier choice, so later numeric rows win.
						  Long.parseLong(value.replace("-", ""));
						  address = value;
					  }
					  catch (NumberFormatException nfe) {
						  // A non numeric address is only kept when nothing was found before
						  if (address == null) {
							  address = value;
						  }
					  }
				  }
			  }while(c.moveToNext());
		  }
		  if (c != null) {
			  c.close();
		  }
		  return address;
	 }

    /**
     * One receiver instance serves all three filters registered in onStartCommand, and the single
     * unregisterReceiver in onDestroy removes all of its registrations.
     */
    private final BroadcastReceiver phoneReceiver = new PhoneStateReceiver(this);

     @Override
     public IBinder onBind(Intent intent) {
         return binder;
     }

     /**
      * Registered in onStartCommand and unregistered in onDestroy; it is built with this service
      * so it can reach it when preferences change.
      */
     private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new RejectSmsPreferenceListener(this);


     @Override
     public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
 		prefsEditor= prefs.edit();
 		// Init of data
     	store = new CallWeaverController(CallWeaverService.this);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
 		// On Android 4.0 and later, check whether the volume can be controlled
        callControlReady = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callControlReady = store.checkVolumeControl();
        }
     }

     @Override
     public void onDestroy() {
        Log.d(getString(StringResources.app_name), "On destroy");
        // Passing true also removes any notification shown for the foreground state.
        stopForeground(true);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        try {
        	unregisterReceiver(phoneReceiver);
        } catch (Exception e) {
        	// the receiver was not registered
        }
     }


     // Binder used by the user interface to talk to the service
     private final IBinder binder = new LocalBinder(this);

     @Override
     public int onStartCommand(final Intent intent, int flags, final int startId) {
	 
    	 Log.d(getString(StringResources.app_name), "On start command");
         /**
          * Telefony events
          */
         // Intent intent is unused
         IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
         // PHONE_STATE, SMS_RECEIVED and WAP_PUSH_RECEIVED all reach the same receiver, so it sees
         // three actions through one onReceive.
         registerReceiver(phoneReceiver, filter);
         /**
          * SMS events
          */
         filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
         registerReceiver(phoneReceiver,filter);
         /**
          * MMS events
          */
         filter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
         try {
             // WAP_PUSH_RECEIVED is matched only when the filter names this MIME type; if the
             // checked exception were thrown it is swallowed and the filter is registered without
             // a type.
             filter.addDataType("application/vnd.wap.mms-message");
         } catch (IntentFilter.MalformedMimeTypeException e) {
         }
         registerReceiver(phoneReceiver,filter);
	 	 /**
	 	  * SMS Settings
	 	  */
	 	 rejectSms = prefs.getBoolean("reject_sms",false);
	 	 /** Register for preference changes */
	 	 prefs.registerOnSharedPreferenceChangeListener (prefsListener);
         // START_REDELIVER_INTENT asks the system to restart the service after its process is
         // killed and redeliver the last intent, so onStartCommand runs again and re-registers the
         // receiver and listener.
         return Service.START_REDELIVER_INTENT;
     }

   	 /**
   	  * Handles reaction 0 (mute), 1 (cancel) or 2 (answer then cancel), as the log lines at the
   	  * end name them; every reaction first calls silenceRinger through the hidden ITelephony, and
   	  * any other value only silences and logs nothing.
   	  */
   	 void handleRejectedCall(Context context, int reaction) {
		 // On Android 4 and later, answering and cancelling is replaced by cancelling.
    	 if (reaction == 2) {
    		 // Any API level above 10 turns reaction 2 into 1, so the answer thread is started
    		 // only on API 10 and below.
    		 if (Build.VERSION.SDK_INT > 10) {
    			 store.writeLog("   Moving from reject by answering to cancelling because Android 4.");
    			 reaction = 1;
    		 }
    	 }
    	 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	 // We need to use reflection because the iTelephony is not published.
		 ITelephony telephonyService = null;
    	 try {
    		 // getITelephony is looked up on the runtime class and made accessible through
    		 // reflection. If silenceRinger() throws, telephonyService keeps its value, so
    		 // endCall() is still tried for reaction 1.
    		 Class c = Class.forName(tm.getClass().getName());
    		 Method m = c.getDeclaredMethod("getITelephony");
    		 m.setAccessible(true);
			 telephonyService = (ITelephony) m.invoke(tm);
			 telephonyService.silenceRinger();
    	 }
    	 catch (Exception e) {
    		 Log.i(context.getString(StringResources.app_name),"Cancelling call error "+e.getMessage());
    	 }
    	 // Answer and cancel runs in its own thread.
    	 if (reaction == 2) {
    		 // The thread gets this service and the context and is not joined, so the log line
    		 // below may be written while it still runs.
    		 Thread t = new AnswerCallThread(this, context);
    		 t.start();

    	 }
    	 if (reaction == 1) {
    		 try {
    			 // endCall is attempted only with a non-null ITelephony; the Cancelling call line
    			 // is logged either way.
    			 if (telephonyService!=null) { 
    				 telephonyService.endCall();
   				 }
    			 Log.d(context.getString(StringResources.app_name),"Cancelling call");
    		 }
        	 catch (Exception e) {
        		 Log.i(context.getString(StringResources.app_name),"Cancelling call error "+e.getMessage());
        	 }
    	 }
		switch (reaction) {
		  case 0: store.writeLog("   Call rejected by muting 30 secoonds.");break;
		  case 1: store.writeLog("   Call rejected by cancelling.");break;
		  case 2: store.writeLog("   Call rejected by answering and cancelling.");break;
		}
    }

    /**
     * Both number and message must be non-null, since equals is called on them, and an empty one
     * skips sending. No sent or delivery intents are passed, so the log line only records that the
     * text went to SmsManager.
     */
    void sendRejectSms(Context context,String message, String number) {
    	Log.d(context.getString(StringResources.app_name),"Send SMS to rejected number " + number);
    	if (!number.equals("") && !message.equals("")) {
    		SmsManager sms = SmsManager.getDefault();
    		sms.sendTextMessage(number, null, message, null, null);
    		store.writeLog("   Sent SMS to rejected number");
    	}
    }

    /**
     * Writes one row through a local CallWeaverDatabase that shadows the store field; this.store
     * is used only for the error line, and an open failure is logged as ERROR 801 while the insert
     * is still attempted. The event code is 1 for an accepted call, 3 for a rejected call, 4 for
     * an accepted message and 5 for a rejected one; e.g. access false with message true gives 5.
     */
    private void logCall(Context context,String name, boolean access, String number, int rule,long date, boolean message) {
    	CallWeaverDatabase store = new CallWeaverDatabase(context);
        try {
        	store.open();
        }
        catch (SQLException e) {
        	this.store.writeLog("ERROR 801:"+e.getMessage());
        }
        Cursor cur = null;
        // recreate the calls table if it cannot be read
        try {
        	// getCalls acts as a probe: a read failure recreates the calls table before the
        	// insert, and the cursor is only closed at the end.
        	cur = store.getCalls();
        }
        catch (SQLException e) {
        	store.recreateCallsTable();
        } 
    	// add the event to the log
        int what = 1;
        if (!access && !message) {what = 3;}
        else if (access && message) {what = 4;}
        else if (!access && message) {what = 5;}
        store.insertCall(name,what,number,rule,date);
        if (cur != null) {cur.close();}
    	if (store != null) { store.close();}
    }


    
    /**
     * Returns true to let a call or message through. Filters run in the order loadCallFilters
     * gives: an enabled mode 0 filter or a matching mode 5 filter decides at once, so the first
     * such filter wins, while modes 1 to 3 only set flags weighed after the loop. Every path
     * except the mode 0 accept writes a row through logCall.
     */
    boolean filterCall(Context context, String number, boolean isMessage) {
    	// Progress the user filters
    	boolean inContactsFilter=false;
    	// The results start permissive, so without matching contact filters the checks after the
    	// loop fall through to acceptance.
    	boolean inContactsResult=true;
    	boolean notInContactsResult=true;
    	boolean noIdentityFilter=false;
    	boolean noIdentityResult=true;
    	boolean result;
    	
    	ArrayList <ContactFilter> filters = store.loadCallFilters();
    	for (ContactFilter filter : filters) {
    		int entry=filter.getMode();
    		Log.d(context.getString(StringResources.app_name),"   Procesing filter "+filter.getName()+" Enabled: "+filter.isAllowed());
    		store.writeLog("  Procesing filter "+filter.getName()+" "+filter.isAllowed());
    		boolean isAllowed = filter.isAllowed();
    		// Mode -1 filters are skipped, though the two log lines above were already written for
    		// them.
    		if (entry == -1) {
    			continue;
    		}
    		if (entry == 0) {
        		// All callers filter: accept everything when it is enabled
    			if (!isAllowed) {
    				continue;
    			}
    			store.writeLog("   Call/SMS acepted: ALL_CALLERS filter enabled.");
    			result = true;
    			return result;
    		}
    		if (entry != 5) {
    			// In contacts, no contacts and no identity filters only set flags checked after the list
    			if ((isAllowed && entry != 1) || !filter.matches(number)) {
    				continue;
    			}
    			switch (entry) {
    			case 1:
    				inContactsFilter=true;
    				if (!isAllowed) {inContactsResult=false;}
    				break;
    			case 2:
    				notInContactsResult=false;
    				break;
    			case 3:
    				noIdentityFilter=true;
    				if (!isAllowed) {noIdentityResult=false;}
    				break;
    			default:
    				break;
    			}
    			continue;
    		}
    		// A matching number filter decides regardless of other filters
    		if (!filter.matches(number)) {
    			continue;
    		}
    		store.writeLog("   Filter "+filter.getName()+" applies. ");
    		// Enabled accepts; disabled rejects a call, rejects a message only when isActive is
    		// true, and otherwise accepts the message. Each branch logs the filter's list id as
    		// the rule.
    		if (isAllowed) {
    			store.writeLog("   Call/SMS acepted because "+filter.getName()+" filter.");
    			logCall(context,"",true,number,filter.getListId(),System.currentTimeMillis(),isMessage);
    			result =true;
    		}
    		else if (!isMessage) {
    			store.writeLog("   Call rejected because "+filter.getName()+" filter.");
    			// Log the incomming call rejection
    			logCall(context,"",false,number,filter.getListId(),System.currentTimeMillis(),false);
    			result =false;
    		}
    		else if (filter.isActive()) {
    			// Logging an incomming sms rejected
    			store.writeLog("   SMS rejected because "+filter.getName()+" filter.");
    			logCall(context,"",false,number,filter.getListId(),System.currentTimeMillis(),true);
    			result = false;
    		}
    		else {
    			// The message is not dropped by this filter
    			logCall(context,"",true,number,filter.getListId(),System.currentTimeMillis(),true);
    			result = true;
    		}
    		return result;
    	}// For next list

        
       // End of list processing we check if the SMS acceptance is permited.
    	if (isMessage && !rejectSms) {
    		// If message and there no filters allows it which means needs to enable SMS Drop
    		Log.d(context.getString(StringResources.app_name),"   SMS acepted because no generic filter SMS drop set.");
    		// This check comes before the contact flags, so while rejectSms is false a message is
    		// rejected only by a mode 5 filter. The rule values 1 to 4 in this chain are fixed
    		// numbers, not filter list ids.
    		logCall(context,"",true,number,1,System.currentTimeMillis(),isMessage);
  		    result = true;
    	}
       	else if (inContactsFilter == true && inContactsResult==false) {
       		store.writeLog("   Call/SMS rejected because IN_CONTACTS filter.");
       		Log.i(context.getString(StringResources.app_name),"   Call/SMS rejected by IN_CONTACTS filter.");
       		logCall(context,"",false,number,2,System.currentTimeMillis(),isMessage);
   			result = false;
    	}
       	else if (inContactsFilter == false && notInContactsResult==false) { 
       		// Reached only when no mode 1 filter matched. Example: a matching enabled mode 1
       		// filter plus a matching disabled mode 2 filter set inContactsFilter true and
       		// notInContactsResult false; the branch above fails on inContactsResult, this one on
       		// inContactsFilter, so the call is accepted with rule 1.
       		store.writeLog("   Call/SMS rejected because NO_CONTACTS filter.");
       		Log.d(context.getString(StringResources.app_name),"   Call/SMS rejected by NO_CONTACTS filter.");
       		logCall(context,"",false,number,3,System.currentTimeMillis(),isMessage);
   			result = false;
    	}
    	else if (noIdentityFilter ==true && noIdentityResult==false) { 
       		store.writeLog("   Call/SMS rejected because NO_IDENTITY filter.");
       		Log.d(context.getString(StringResources.app_name),"   Call/SMS rejected by NO_IDENTITY filter.");
       		logCall(context,"",false,number,4,System.currentTimeMillis(),isMessage);
   			result = false;
    	} else {
    		store.writeLog("   Call/SMS acepted: pass all filters.");
		    Log.d(context.getString(StringResources.app_name),"   Call/SMS acepted: pass all filters.");
		    logCall(context,"",true,number,1,System.currentTimeMillis(),isMessage);    	
		    result = true;
    	}
 
    	return result;
    }

    /**
     * Writes back each saved ringer value that is not -1, ringer mode first, then reads the
     * current values only for the log line. The saved values go back to -1 only when both volume
     * and vibrate were saved, which muteRinger does together, so the next mute captures fresh
     * values; with nothing saved, only the Log.d line appears.
     */
    final void restoreRingerMute(Context context) {
 	   	if (savedRingerMode!=-1) {audioManager.setRingerMode(savedRingerMode);}
	   	if (savedStreamVolume!=-1) {audioManager.setStreamVolume(AudioManager.STREAM_RING, savedStreamVolume,0);}
	   	if (savedVibrateSetting!=-1) {audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, savedVibrateSetting);}
	   	Log.d(context.getString(StringResources.app_name),"Released ring mute");
		int saveV = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		int saveS = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int saveM = audioManager.getRingerMode();
	   	if (savedStreamVolume!=-1 && savedVibrateSetting!=-1) {
	   		store. writeLog("Restored ringer Previous v "+savedVibrateSetting+" s "+savedStreamVolume+" m "+savedRingerMode+" Current v "+saveV+" s "+saveS+" m "+saveM);
			savedStreamVolume=-1;
			savedVibrateSetting=-1;
			savedRingerMode=-1;
	   	}
	   	
   }
   /**
    * interval is in milliseconds; the logs show interval/1000 with integer division, e.g. 30000
    * gives 30 and 1500 gives 1.
    */
   final void muteRinger(Context context,int interval) {
	   // Saves and mutes only while nothing is saved, so a second mute during an active one
	   // neither overwrites the originals with muted values nor posts a second runnable.
	   if (savedVibrateSetting==-1){
		   savedVibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		   savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		   savedRingerMode = audioManager.getRingerMode();
	       audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	       audioManager.setStreamVolume(AudioManager.STREAM_RING, 0,0);
	       audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
	       // new Handler() binds to the calling thread's Looper, so the caller's thread must have
	       // one; the runnable runs there after interval milliseconds.
	       new Handler().postDelayed(new ServiceStartRunnable(CallWeaverService.this, context), interval);
	   }
	   Log.d(context.getString(StringResources.app_name),"Muted ring for seconds "+(interval/1000));
	   // Log the app version and signature
       store = new CallWeaverController(context);
		String versionName = "";
        String versionHash = "";
		 PackageInfo info = new PackageInfo();
		 try {
		    // If the lookup fails, info stays an empty PackageInfo, so signatures is null and
		    // versionName logs as null.
		    info = context.getPackageManager().getPackageInfo(  context.getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
          } catch (PackageManager.NameNotFoundException e) {}

		 Signature[] signatures = info.signatures;
         if (signatures != null) {
         	// Only the hashCode of the first signature, as decimal text, goes into the log line.
         	versionHash = Integer.toString(signatures[0].hashCode());
         }

         versionName = info.versionName;
	     versionName = " ==>CW "+versionHash+" "+versionName;
		int saveV = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		int saveS = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int saveM = audioManager.getRingerMode();
	   	store. writeLog("*******"+versionName);
		// The previous values are the saved originals, still held while muted, and the current
		// ones show the muted state.
		store.writeLog("Muted ringer for seconds "+(interval/1000)+"Previous v "+savedVibrateSetting+" s "+savedStreamVolume+" m "+savedRingerMode+" Current v "+saveV+" s "+saveS+" m "+saveM);
   }

   /**
    * Restores whichever notification value was saved and resets both to -1 unconditionally, so the
    * next muteNotifications saves fresh values.
    */
   final void restoreNotificationMute(Context context) {
 	   Log.d(context.getString(StringResources.app_name), "Releasing Notifications mute");
 	   if (savedNotificationVolume!=-1) {audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotificationVolume,0);}
 	   if (savedNotificationVibrate!=-1) {audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, savedNotificationVibrate);}
 	   savedNotificationVolume=-1;savedNotificationVibrate=-1;
       store.writeLog("Restored notifications sounds");
   }

   /**
    * Mutes the notification stream and its vibration unless both are already saved, then posts a
    * ServiceStopRunnable after interval milliseconds on the calling thread's Looper; a repeat call
    * while muted only logs, so the originals are never overwritten.
    */
   final void muteNotifications(Context context,int interval) {
	   if (savedNotificationVolume==-1 || savedNotificationVibrate==-1) {
		   Log.d(context.getString(StringResources.app_name),"Muting notificatioins for seconds "+(interval/1000));
		   savedNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		   savedNotificationVibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
		   audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		   audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		   store.writeLog("Muted notifications for seconds "+(interval/1000));
		   new Handler().postDelayed(new ServiceStopRunnable(CallWeaverService.this, context), interval);
	   }
	   else {
		   Log.d(context.getString(StringResources.app_name),"Already muted. Avoiding Muting notificatioins for seconds "+(interval/1000));
	   }
   }


}
