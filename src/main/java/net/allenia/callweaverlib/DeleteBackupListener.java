/*
 * Passes each backup file chosen in a multi-select preference to the controller's
 * canWriteFileNamed, then shows a toast and refreshes the backup list.
 */
package net.allenia.callweaverlib;

import android.preference.Preference;
import android.widget.Toast;

class DeleteBackupListener implements Preference.OnPreferenceChangeListener {
	final Backup backup;
	
	DeleteBackupListener(Backup context) {
		backup = context;
	}

	@Override
	public boolean onPreferenceChange(Preference arg0, Object newValue) {
		try {
			boolean deleteAll = false;
			
			boolean[] deleteList = (boolean[])newValue;
			// Entry 0 means all files, so the loop starts at 1 and takes every remaining file when
			// it is set.
			if (deleteList[0]) deleteAll = true;
			
			for (int i = 1; i < backup.backupFiles.length; i++) {
				if (deleteList[i] || deleteAll) {
					backup.controller.canWriteFileNamed(backup.backupFiles[i]);
				}
			}		
			
			Toast.makeText(backup.getApplicationContext(), backup.getString(net.allenia.callweaverlib.StringResources.deletedone), Toast.LENGTH_SHORT).show();
			backup.refreshBackupList();
			return true;
		}
		catch (Exception ex) {
			return true;
		}
	}

}
