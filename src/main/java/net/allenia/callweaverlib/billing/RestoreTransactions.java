/*
 * Asks Market for all managed-item transactions, tagging the request with a fresh nonce. The later
 * response code, matched through REQUEST_ID, goes to LicenseUtil.restoreTransactionsResponse.
 */
package net.allenia.callweaverlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

public class RestoreTransactions extends BillingRequest {
    long nonce;
    final BillingService service;
    
	public RestoreTransactions(BillingService parent) {
        // A startId of -1 keeps this request from stopping the service.
        super(parent, -1);
        this.service = parent;
    }
	
	@Override
	protected void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
        // The base handler clears marketService first; then the nonce made in sendRequest is
        // dropped, since that request never reached Market.
        SignedDataParser.removeNonce(nonce);
	}

	@Override
    protected void onResponseCode(ResponseCode responseCode) {
        LicenseUtil.restoreTransactionsResponse(service, this, responseCode);
    }
	
	@Override
	protected long sendRequest() throws RemoteException {
		// A new nonce is made on each send and kept in the field, so a failure removes the same
		// value.
		nonce = SignedDataParser.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("restoreTransactions", response);
        return response.getLong("REQUEST_ID", Constants.INVALID_REQUEST_ID);
	}
}
