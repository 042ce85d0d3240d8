/*
 * When the quick setting is on, which the code takes as the first loaded filter not being allowed,
 * it stores taskbar_icon as true and refreshes the notification.
 */
package net.allenia.callweaverlib;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.List;

class TaskbarPreferenceListener implements Preference.OnPreferenceChangeListener{
	final SettingsActivity activity;
	TaskbarPreferenceListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceChange(Preference preference,Object newValue) {
 		List<ContactFilter> filters = activity.textLoader.loadCallFilters();
 		// An empty filter list makes get(0) throw.
 		boolean quickSettingEnabled = !filters.get(0).isAllowed();
 		if(quickSettingEnabled)
 		{
 			
 			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
 			
 			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("taskbar_icon",true);
			editor.commit();
			
			// Passes the negated checked state of the taskbar icon preference, and the stored
			// lost_calls flag, which is false when absent.
			activity.textLoader.updateNotification(!activity.taskbarIconPreference.isChecked(),prefs.getBoolean("lost_calls", false));
 		}
        // True lets the preference keep the new value whether or not the branch ran.
        return true;
		
	}


}
