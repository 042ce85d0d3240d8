/*
 * A billing request that asks the market for the purchases behind the given notification ids. Each
 * send makes a fresh nonce that SignedDataParser remembers, so the signed answer can later be
 * matched to this request.
 */
package net.allenia.callweaverlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

class GetPurchaseInformation extends BillingRequest {
    long nonce;
    final String[] notifyIds;

    public GetPurchaseInformation(BillingService parent, int startId, String[] notifyIds) {
        super(parent, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // The request never reached the market, so no answer will use this nonce; removing it
        // keeps it out of the known set.
        SignedDataParser.removeNonce(nonce);
    }

    @Override
    protected long sendRequest() throws RemoteException {
        nonce = SignedDataParser.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", Constants.INVALID_REQUEST_ID);
    }
}
