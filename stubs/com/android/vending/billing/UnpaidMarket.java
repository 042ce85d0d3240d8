// Stand-in for the market app's billing service (the market and its billing cannot be had here).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A market that answers every billing request unpaid: billing unavailable, no buy page, no
 * request id, and no purchases. It keeps the names of the requests it was sent.
 */
public class UnpaidMarket extends IMarketBillingService.Stub {
    /** The ordinal of ResponseCode.RESULT_BILLING_UNAVAILABLE. */
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    public final ArrayList<String> requests = new ArrayList<String>();

    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request.getString("BILLING_REQUEST"));
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        response.putLong("REQUEST_ID", -1);
        return response;
    }
}
