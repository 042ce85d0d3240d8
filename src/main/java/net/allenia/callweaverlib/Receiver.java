/*
 * Handles the boot-completed broadcast. If the taskbar icon setting is on, it loads the call
 * filters and uses the first one to decide whether to show the notification and whether to start
 * or stop the blocking service. When the app is marked expired, the service is stopped and the
 * first filter is set to allowed in memory.
 */
package net.allenia.callweaverlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Receiver extends BroadcastReceiver 
{
	private CallWeaverController db = null;
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		// Created on first use and then reused by this receiver instance.
		if(db == null)
			db = new CallWeaverController(context);			
		
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
		
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			// With the taskbar icon setting off, a boot does nothing, so the service is not
			// started.
			if (settings.getBoolean("taskbar_icon", true) == true) {
				// Show the notification if the first filter is not allowed
				ArrayList filters = db.loadCallFilters();							
				// Assumes at least one call filter exists; the first one works as the global
				// on/off switch.
				if(!((ContactFilter)filters.get(0)).isAllowed())
					db.updateNotification(true, settings.getBoolean("lost_calls", false));
				
				Intent mI = new Intent(context, CallWeaverService.class);			
				if(!settings.getBoolean(context.getString(R.string.expired), false)){
					if(((ContactFilter)filters.get(0)).isAllowed())					
						context.stopService(mI);						
					else
						context.startService(mI);					
				}else{	// If expired set show all
					((ContactFilter)filters.get(0)).setAllowed(true);
					context.stopService(mI);
				}				
			}
		}		
	}
}
