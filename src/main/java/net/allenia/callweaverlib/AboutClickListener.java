/*
 * Opens the about screen when its settings entry is clicked, starting AboutActivity from the
 * SettingsActivity this listener was built with.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener{
	final SettingsActivity activity;
	AboutClickListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity,AboutActivity.class);
	   	activity.startActivity(intent);
		// Returning false reports the click as not handled, so the preference's default click
		// processing still runs.
		return false;
	}

}
