/*
 * A billing request that tells the market the listed notification ids were handled. sendRequest
 * adds the ids to BillingRequest's bundle and sends it through BillingService's market connection.
 * It returns the market's request id, or Constants.INVALID_REQUEST_ID when the response has none.
 */
package net.allenia.callweaverlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotifications extends BillingRequest {
    final String[] notifyIds;

    public ConfirmNotifications(BillingService parent, int startId, String[] notifyIds) {
        super(parent, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponse("confirmNotifications", response);
        return response.getLong("REQUEST_ID", Constants.INVALID_REQUEST_ID);
    }
}
