/*
 * Starts BillingService for three of the market's billing broadcasts and drops any other. The new
 * intent keeps the received action and copies only the extras that action needs. A purchase-state
 * change passes on the signed data and its signature. A notification is renamed to a
 * purchase-information request that carries its notification id. A response code passes on the
 * request id and the code.
 */
package net.allenia.callweaverlib.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's billing broadcasts and hands them on to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Reusing the received action lets BillingService tell the cases apart; only IN_APP_NOTIFY
        // is renamed below.
        Intent service = new Intent(action).setClass(context, BillingService.class);
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
            service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            service.setAction("net.allenia.callweaverlib.inapp.GET_PURCHASE_INFORMATION");
            service.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            service.putExtra("request_id", intent.getLongExtra("request_id", -1));
            // A missing code is read as RESULT_ERROR's ordinal, and a missing request id as -1.
            service.putExtra("response_code", intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal()));
        } else {
            return;
        }
        context.startService(service);
    }
}
