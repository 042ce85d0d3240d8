/*
 * Starts the system uninstall request for this app's own package, then opens the Backup activity
 * and finishes CallWeaver, whichever button was pressed.
 */
package net.allenia.callweaverlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UninstallDialogListener implements android.content.DialogInterface.OnClickListener {
	final CallWeaver weaver;
	
	UninstallDialogListener(CallWeaver context) {
		weaver = context;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {		
		final Uri packageURI = Uri.fromParts("package", weaver.getPackageName(), null);
		final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		weaver.startActivity(uninstallIntent);
		final Intent backupIntent = new Intent(weaver, Backup.class);				
		weaver.startActivity(backupIntent);
		weaver.finish();
	}
}
