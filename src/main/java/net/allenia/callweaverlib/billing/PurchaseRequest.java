/*
 * Asks Market to start the purchase of one item, with an optional developer payload. sendRequest
 * passes the returned PendingIntent to LicenseUtil.buyPageIntentResponse and returns the
 * response's REQUEST_ID, which execute files in requestsById. When the response code later
 * arrives, onResponseCode forwards it to LicenseUtil.purchaseRequestResponse.
 */
package net.allenia.callweaverlib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class PurchaseRequest extends BillingRequest {
    public final String itemId;
    public final String developerPayload;
    /**
     * Shadows BillingRequest.service; both fields hold the same parent.
     */
    final BillingService service;
    
    public PurchaseRequest(BillingService parent, String itemId, String developerPayload) {
    	// A startId of -1 keeps this request from stopping the service.
        super(parent, -1);
        this.service = parent;
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected void onResponseCode(ResponseCode responseCode) {
    	Log.i("CW BillingService", "responseCodeReceived " + responseCode);
		LicenseUtil.purchaseRequestResponse(service, this, responseCode);
    }

	@Override
	protected long sendRequest() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // Note that the developer payload is optional.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        PendingIntent pendingIntent
                = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
        if (pendingIntent == null) {
            Log.e("CW BillingService", "Error with requestPurchase");
            // Returning INVALID_REQUEST_ID means execute does not file the request, so no later
            // response code reaches it.
            return Constants.INVALID_REQUEST_ID;
        }
        
        Intent intent = new Intent();
        LicenseUtil.buyPageIntentResponse(pendingIntent, intent);
        // Defaults to -1 when REQUEST_ID is absent; execute stores only ids of 0 or more.
        long requestId = response.getLong("REQUEST_ID", Constants.INVALID_REQUEST_ID);
        return requestId;
	}
}
