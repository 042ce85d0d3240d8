/*
 * Opens WellcomeActivity from the settings screen when its entry is clicked.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.preference.Preference;

class WelcomeClickListener implements Preference.OnPreferenceClickListener{
	final SettingsActivity activity;
	WelcomeClickListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity,WellcomeActivity.class);
	   	activity.startActivity(intent);
		// False reports the click as not handled.
		return false;
	}

}
