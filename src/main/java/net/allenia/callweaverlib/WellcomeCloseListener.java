/*
 * Closes the WellcomeActivity when its attached view is clicked.
 */
package net.allenia.callweaverlib;

import android.view.View;

class WellcomeCloseListener implements View.OnClickListener {
	final WellcomeActivity activity;
	
	WellcomeCloseListener(WellcomeActivity context) {
		activity = context;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
