/*
 * Saves a backup named by a preference value: a non-empty name gets ".xml" appended, the
 * controller loads filters and number rules, then Backup.saveBackup writes the file and a toast
 * reports the result.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;
import android.widget.Toast;

class BackupNameListener implements Preference.OnPreferenceChangeListener {
	final Backup backup;
	
	BackupNameListener(Backup context) {
		backup = context;
	}
	
	@Override
	public boolean onPreferenceChange(Preference arg0, Object newValue) {
		
		String data = newValue.toString();
		if (data.length() != 0) {			
			String fileName = data + ".xml";
			backup.controller.loadCallFilters();
			backup.controller.loadNumberRules();
			if (backup.saveBackup(fileName)) {
				Toast.makeText(
						backup.getApplicationContext(),
						backup.getString(net.allenia.callweaverlib.StringResources.backup_done),
						Toast.LENGTH_SHORT).show();
				backup.refreshBackupList();
			} else {
				Toast.makeText(
						backup.getApplicationContext(),
						backup.getString(net.allenia.callweaverlib.StringResources.backup_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		// Returning true lets the preference keep the new value, even when the name was empty or
		// the save failed.
		return true;
	}
}
