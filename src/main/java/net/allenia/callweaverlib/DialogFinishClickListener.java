/*
 * A dialog button listener that closes the registration activity on click only when built with
 * finishOnClick true.
 */
package net.allenia.callweaverlib;

import android.content.DialogInterface;

class DialogFinishClickListener implements DialogInterface.OnClickListener{

	final RegisterActivity activity;
	private final boolean finishOnClick;
	DialogFinishClickListener(RegisterActivity activity, boolean finishOnClick){
		this.activity = activity;
		this.finishOnClick = finishOnClick;
	}
	public void onClick(DialogInterface dialog, int which) {
		// The pressed button, given by which, is ignored, so every button wired to this listener
		// acts the same.
		if (finishOnClick)
		{
			activity.finish();
		}
		
	}
}
