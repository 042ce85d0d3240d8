/*
 * Empties the call log from a settings entry, then refreshes the notification and shows a short
 * confirmation toast.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;
import android.widget.Toast;

import java.util.List;

class CallLogClearListener implements Preference.OnPreferenceClickListener{
	final SettingsActivity activity;
	CallLogClearListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) {
		// A new controller is built for each click from the activity, so no controller state is
		// kept between clicks.
		CallWeaverController controller = new CallWeaverController(activity);
		controller.clearCallLog();
 		List<ContactFilter> filters = activity.textLoader.loadCallFilters();
 		// Lost calls are reported as false because the log was emptied just above.
 		boolean lostCalls = false;
 		// The first loaded filter decides the quick setting: it counts as enabled when that filter
 		// is not allowed; an empty filter list makes get(0) throw.
 		boolean quickSettingEnabled = !filters.get(0).isAllowed();
 		controller.updateNotification(quickSettingEnabled,lostCalls);
 		        
 		Toast.makeText(activity, activity.getString(StringResources.no_call_log), 
	    		   Toast.LENGTH_SHORT).show();
		return false;
	}

}
