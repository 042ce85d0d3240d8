/*
 * Copies a new reject-type value onto the reject type preference and refreshes its summary.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;

class SettingsChangeListener implements Preference.OnPreferenceChangeListener{
	final SettingsActivity activity;
	SettingsChangeListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// newValue must be a String. Setting the value first means updateRejectSummary runs with
		// the new value already in place.
		activity.rejectTypePreference.setValue((String)newValue);
		activity.updateRejectSummary();
		return true;
	}
}
