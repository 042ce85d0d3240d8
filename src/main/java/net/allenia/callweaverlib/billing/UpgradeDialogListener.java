package net.allenia.callweaverlib.billing;

import android.content.DialogInterface;

/**
 * Finishes the observer's activity on any click from the upgrade dialog, whichever button reported
 * it.
 */
class UpgradeDialogListener implements DialogInterface.OnClickListener {
	final PurchaseObserver observer;
	
	UpgradeDialogListener(PurchaseObserver parent)
	{
		super();
		this.observer = parent;
	}
	@Override
    public void onClick(DialogInterface dialog, int which) { observer.activity.finish(); }
}
