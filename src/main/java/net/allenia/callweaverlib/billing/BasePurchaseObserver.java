package net.allenia.callweaverlib.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * What LicenseUtil tells about billing: the activity shows the answers and the handler runs the
 * purchase changes on its thread.
 */
public abstract class BasePurchaseObserver {
    final Activity activity;
    final Handler handler;

    public BasePurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String orderId,
            String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);

    public abstract void onRestoreResponse(RestoreTransactions request, ResponseCode responseCode);
}
