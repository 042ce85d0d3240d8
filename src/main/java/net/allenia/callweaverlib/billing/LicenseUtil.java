/*
 * Holds at most one purchase observer in a static field and routes each billing answer to it.
 * register and setPurchaseObserver replace the current observer, and unregister clears it
 * whichever observer is passed. Answers about billing support, purchase requests and restores
 * reach the observer directly, on the caller's thread. Purchase changes are posted to the
 * observer's handler, and the buy page is started from the observer's activity.
 */
package net.allenia.callweaverlib.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

/**
 * Hands the answers of the billing requests to the registered PurchaseObserver. With no observer
 * registered each answer is only logged.
 */
public class LicenseUtil {
    private static final String TAG = "CW LicenseUtil";
    private static BasePurchaseObserver purchaseObserver;

    public static synchronized void setPurchaseObserver(BasePurchaseObserver observer) {
        purchaseObserver = observer;
    }

    public static void register(BasePurchaseObserver observer) {
        setPurchaseObserver(observer);
    }

    public static synchronized void unregister(BasePurchaseObserver observer) {
        purchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(boolean supported) {
        if (purchaseObserver == null) {
            Log.i(TAG, "billing supported: " + supported + ", no observer");
            return;
        }
        purchaseObserver.onBillingSupported(supported);
    }

    /**
     * Starts the market's buy page from the observer's activity.
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (purchaseObserver == null) {
            Log.i(TAG, "buy page intent, no observer");
            return;
        }
        try {
            // The caller's intent fills in the pending intent; with zero mask, values and extra
            // flags, no intent flags are changed.
            purchaseObserver.activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed start is only logged, and the observer hears nothing of it.
            Log.e(TAG, "error starting the buy page: " + e);
        }
    }

    /**
     * Posts the purchase change to the observer's handler, one item at a time.
     */
    public static void purchaseResponse(Context context, final PurchaseState purchaseState, final String productId,
            final String orderId, final long purchaseTime, final String developerPayload) {
        // The field is read once, so the null check and the posted runnable use the same observer
        // even if unregister runs before the runnable does.
        final BasePurchaseObserver observer = purchaseObserver;
        if (observer == null) {
            Log.i(TAG, "purchase " + productId + " " + purchaseState + ", no observer");
            return;
        }
        observer.handler.post(new Runnable() {
            public void run() {
                // Each call reports a single item, so the quantity passed is fixed at 1.
                observer.onPurchaseStateChanged(purchaseState, orderId, productId, 1, purchaseTime, developerPayload);
            }
        });
    }

    public static void purchaseRequestResponse(Context context, PurchaseRequest request, ResponseCode responseCode) {
        if (purchaseObserver == null) {
            Log.i(TAG, "purchase request " + request.itemId + ": " + responseCode + ", no observer");
            return;
        }
        purchaseObserver.onPurchaseResponse(request, responseCode);
    }

    public static void restoreTransactionsResponse(Context context, RestoreTransactions request, ResponseCode responseCode) {
        if (purchaseObserver == null) {
            Log.i(TAG, "restore transactions: " + responseCode + ", no observer");
            return;
        }
        purchaseObserver.onRestoreResponse(request, responseCode);
    }
}
