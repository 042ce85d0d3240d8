/*
 * Restores a chosen backup file through Backup.restoreBackup. On success it replaces the Backup's
 * controller with a new one and reloads its filters; a toast reports success or failure.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;
import android.widget.Toast;

class RestoreListener implements Preference.OnPreferenceChangeListener {
	final Backup backup;
	
	RestoreListener(Backup context) {
		backup = context;
	}
	
	@Override
	public boolean onPreferenceChange(Preference arg0, Object newValue) {	
		try {
			String fileName=newValue.toString();
			if (backup.restoreBackup(fileName)) {
				backup.controller = new CallWeaverController(backup.getApplicationContext());
				backup.controller.loadCallFilters();
				Toast.makeText(backup.getApplicationContext(), backup.getString(net.allenia.callweaverlib.StringResources.restore_done),Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(backup.getApplicationContext(), backup.getString(net.allenia.callweaverlib.StringResources.restore_fail),Toast.LENGTH_SHORT).show();
			}	
			return true;
		}
		catch (Exception ex) {
			// Only a thrown exception returns false and rejects the preference change; a failed
			// restore still returns true.
			return false;
		}
	}
}
