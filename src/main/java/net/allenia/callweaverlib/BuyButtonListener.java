package net.allenia.callweaverlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Buy button of the unlicensed dialog: opens the store page and closes the main activity.
 */
class BuyButtonListener implements android.content.DialogInterface.OnClickListener {
	final CallWeaver weaver;
	
	BuyButtonListener(CallWeaver context) {
		weaver = context;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=net.allenia.phoneweaver"));
		weaver.startActivity(intent);
		weaver.finish();
	}
}
