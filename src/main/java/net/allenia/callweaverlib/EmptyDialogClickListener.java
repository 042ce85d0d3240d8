/*
 * A dialog button listener whose click runs no code of its own.
 */
package net.allenia.callweaverlib;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener{

	final RegisterActivity activity;
	EmptyDialogClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
