package net.allenia.callweaverlib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lets through the backup files that Backup writes into the app folder, the ones named *.xml.
 */
class BackupFileFilter implements FilenameFilter {
	final Backup backup;

	BackupFileFilter(Backup context) {
		backup = context;
	}

	public boolean accept(File dir, String name) {
		return name.endsWith(".xml");
	}
}
