/*
 * Asks the Market billing service whether in-app billing is supported and reports true to
 * LicenseUtil only on RESULT_OK. The answer arrives synchronously, so sendRequest returns
 * INVALID_REQUEST_ID and execute keeps nothing in requestsById.
 */
package net.allenia.callweaverlib.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class CheckBillingSupported extends BillingRequest {
    public CheckBillingSupported(BillingService parent) {
        // A startId of -1 keeps this request from stopping the service.
        super(parent, -1);
    }

	@Override
	protected long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        int responseCode = response.getInt("RESPONSE_CODE");
        Log.i("CW BillingService", "CheckBillingSupported response code: " + ResponseCode.fromOrdinal(responseCode));
        LicenseUtil.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK.ordinal());
        return Constants.INVALID_REQUEST_ID;
	}
}
