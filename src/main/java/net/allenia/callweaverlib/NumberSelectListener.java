/*
 * Saves the SMS text chosen in the list and refreshes the list preference from storage.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;

class NumberSelectListener implements Preference.OnPreferenceChangeListener{
	final SettingsActivity activity;
	NumberSelectListener(SettingsActivity activity){
		this.activity = activity;
	}
	public boolean onPreferenceChange(Preference preference,Object newValue) {
		try
		{
			int newIndex = ((Integer)newValue).intValue();
			// newValue must be an Integer; any other type throws here and is caught below.
			activity.textLoader.saveSmsTexts(activity.smsTexts, newIndex);
			
	
			Integer []indexRet = new Integer[1];
			// The reload fills indexRet[0] with the stored selection, and that index, not
			// newIndex, drives the list and the summary.
			activity.smsTexts = activity.textLoader.loadSmsTexts(indexRet);
			int index = indexRet[0];
			activity.smsTextPreference.setItems(activity.smsTexts,index);
			if(newIndex >= 0)
			{
				activity.smsTextPreference.setSummary(activity.smsTexts.get(index));
			}
		} catch(Exception e){	}
        return true;
	}
}
