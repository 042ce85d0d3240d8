/*
 * On click, opens a store page and finishes the activity when billing is not supported; otherwise
 * it requests an in-app purchase of a fixed item.
 */
package net.allenia.callweaverlib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MarketLinkClickListener implements View.OnClickListener{

	final RegisterActivity activity;
	MarketLinkClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	public void onClick(View v)
	{
		if (!activity.licenseChecker.checkBillingSupported())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=net.allenia.phoneweaver"));		
			activity.startActivity(intent);
	
		    activity.finish();
		} else
		{
			// The second argument is an empty string; a false result from the request shows the
			// billing error dialog.
			if (! activity.licenseChecker.requestPurchase("callweaver_full_version_update", ""))
			{
				activity.showBillingError();
			}
		}
	}
}
