/*
 * Finishes the CallWeaver activity whichever dialog button is pressed.
 */
package net.allenia.callweaverlib;

import android.content.DialogInterface;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener {
	final CallWeaver weaver;
	
	ExitDialogListener(CallWeaver context) {
		weaver = context;
	}
		
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		weaver.finish();
	}
}
