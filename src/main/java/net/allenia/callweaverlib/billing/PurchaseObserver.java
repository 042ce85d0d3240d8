/*
 * Receives billing callbacks for an activity. Purchase and restore results are only logged, and
 * the billing-supported answer is ignored. A PURCHASED state for "callweaver_full_version_update"
 * (matched ignoring case) triggers the upgrade: the LicenseManager re-checks registration and a
 * dialog is shown. That dialog's Ok button finishes the activity through UpgradeDialogListener.
 */
package net.allenia.callweaverlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;

import net.allenia.callweaverlib.LicenseManager;
import net.allenia.callweaverlib.StringResources;

public class PurchaseObserver extends BasePurchaseObserver {
    private final String TAG = "CW CallWeaverPurchaseObserver";

    public PurchaseObserver(Activity activity, Handler handler, LicenseManager reg) {
        super(activity, handler);
        this.registration = reg;
    }
    
    /**
     * The field initializer runs after super() but before the rest of the constructor body, so "=
     * null" does not overwrite reg.
     */
    private LicenseManager registration= null;

    /**
     * Called when an in-app billing supported response code is received.
     */
    @Override
    public void onBillingSupported(boolean supported) {
    }

    /**
     * Called when a purchase is completed.
     */
    @Override
    public void onPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {;
        Log.d(TAG, request.itemId + ": " + responseCode);
        if (responseCode == ResponseCode.RESULT_OK) {
            Log.i(TAG, "purchase was successfully sent to server");
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            Log.i(TAG, "user canceled purchase");
        } else {
            Log.i(TAG, "purchase failed");
        }
    }

    /**
     * Called when a restore response is received.
     */
    @Override
    public void onRestoreResponse(RestoreTransactions request, ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            Log.d(TAG, "completed RestoreTransactions request");
        } else {
            Log.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

    @Override
    public void onPurchaseStateChanged(PurchaseState purchaseState, String orderId,
    		String itemId, int quantity, long purchaseTime, String developerPayload) {
        Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
        
		// Other items, and the CANCELED or REFUNDED states, do nothing in this method.
		if (purchaseState == PurchaseState.PURCHASED &&
                itemId.equalsIgnoreCase("callweaver_full_version_update"))
		{
			completeUpgrade();
    	}
    }
  
	/**
     * Registers the full version once the upgrade purchase has completed.
     */
	private boolean completeUpgrade()
    {
    	// The assert fires only when assertions are enabled; the checks below handle null by
    	// logging and returning false.
    	assert registration != null && activity != null;
    	
    	if (registration == null) Log.e(TAG, " HandleUpdrageProduct registration is null");
	 	if (activity == null) Log.e(TAG, "HandleUpdrageProduct activity is null");
    	
    	if (registration != null && activity != null)
    	{
	    	Log.i(TAG, "HandleUpdrageProduct Upgradet completed, registering user");

			// Registration is re-checked before the completion dialog is shown.
			registration.checkRegistration(activity, 0, true);
			showUpgradeDialog(2);
			return true;
	 	}
	 	return false;
    }
	
	


    public void showUpgradeDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		
        // Only id 2 sets a title and message; any other id shows a dialog with just the Ok button.
        switch (id) {

    		case 2:
    			builder.setTitle(activity.getString(StringResources.register_upgrade_version_complete_title));
				builder.setMessage(activity.getString(StringResources.register_ok));
    			break;
    	}
    	builder.setNeutralButton("Ok", new UpgradeDialogListener(this));
		builder.show();
    }

}
