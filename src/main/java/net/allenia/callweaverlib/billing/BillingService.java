package net.allenia.callweaverlib.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
    
    static LinkedList<BillingRequest> pendingRequests = new LinkedList();
    static HashMap requestsById = new HashMap<Long, BillingRequest>();
    static IMarketBillingService marketService;
    
    public void setBaseContext(Context context) {
    	attachBaseContext(context);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	handleCommand2(intent, startId);
    }
    
    public void handleCommand2(Intent intent, int startId) {
        String action = intent.getAction();
        Log.i("CW BillingService", "handleCommand() action: " + action);
        if ("net.allenia.callweaverlib.inapp.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("net.allenia.callweaverlib.inapp.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            getPurchaseInformation(startId, new String[] { notifyId });
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            purchaseStateChanged(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
            		ResponseCode.RESULT_ERROR.ordinal());
            responseCodeReceived(requestId, ResponseCode.fromOrdinal(responseCodeIndex));
        }
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind
     * succeeded.
     */
    final boolean bindToMarketService() {
        try {
            Log.i("CW BillingService", "binding to Market billing service");
            boolean bindResult = bindService(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
                    Context.BIND_AUTO_CREATE);

            if (bindResult) {
                return true;
            } else {
                Log.e("CW BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("CW BillingService", "Security exception: " + e);
        }
        return false;
    }
    
    /**
     * Sends a request to check whether in-app billing is supported.
     * @return false if the request could not be sent or queued.
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported(this).schedule();
    }

    /**
     * Requests that the given item be offered to the user for
     * purchase. Returns false if the request could not be sent or queued.
     * @param itemId an identifier for the item to be purchased
     */
    public boolean requestPurchase(String itemId, String developerPayload) {
    	return new PurchaseRequest(this, itemId, developerPayload).schedule();
    }

    /**
     * Requests transaction information for all managed items.
     * 
     * @return false if the request could not be sent or queued.
     */
    public boolean restoreTransactions() {
        return new RestoreTransactions(this).schedule();
    }

    /**
     * Confirms receipt of purchase state changes. Returns false if the
     * billing service is not connected and {@link #bindToMarketService()} fails.
     * @param startId an identifier used by Android to indicate which service
     * request is complete.
     * @param notifyIds a list of opaque identifiers associated with purchase
     * state changes.
     */
    private boolean confirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotifications(this, startId, notifyIds).schedule();
    }

    /**
     * Gets the purchase information for the given notification IDs.
     * @param startId an identifier for the invocation instance of this service.
     * @param notifyIds a list of opaque identifiers associated with purchase
     * state changes.
     * @return false if the request could not be sent or queued.
     */
    private boolean getPurchaseInformation(int startId, String[] notifyIds) {
        return new GetPurchaseInformation(this, startId, notifyIds).schedule();
    }

    /**
     * Undoes {@link #bindToMarketService()}. If the service is not bound,
     * this method is a no-op.
     */
    public void unbindMarketService() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // Not bound
        }
    }

    /** We don't support binding to this service, only starting the service. */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The {@link ServiceConnection} callback when we have connected to
     * the MarketBillingService. We can start making billing requests here.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("CW BillingService", "Billing service connected");
        marketService = IMarketBillingService.Stub.asInterface(service);
        processPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name) {
        Log.w("CW BillingService", "Billing service disconnected");
        marketService = null;
    }


    /**
     * Executes any pending requests for Market items.
     */
    private void processPendingRequests() {
        int maxStartId = -1;
        while (true) {
	        BillingRequest top = pendingRequests.peek();
            if (top == null) {
                if (maxStartId >= 0) {
                    Log.i("CW BillingService", "stopping service, startId: " + maxStartId);
                    stopSelf(maxStartId);
                }
                return;
            }
            if (!top.execute()) {
	                break;
            }

            // Get rid of the request we just executed. The top of the list
            // should be the request we just executed.
            pendingRequests.remove();
            if (maxStartId < top.getStartId()) {
                    maxStartId = top.getStartId();
            }
        }

        bindToMarketService();
    }

    /**
     * Passes a response code received from Market to the request with the
     * given id and forgets that request.
     *   
     * @param requestId the identifier for the request
     * @param responseCode indicates whether the request was successful or not.
     */
    private void responseCodeReceived(long requestId, ResponseCode responseCode) {
        BillingRequest request = (BillingRequest) requestsById.get(requestId);
        if (request != null) {
            Log.d("CW BillingService", request.getClass().getSimpleName() + ": " +
                    responseCode);
            request.onResponseCode(responseCode);
        }
        requestsById.remove(requestId);
    }

    /**
     * Called when purchase state changes arrive. The signed data is verified,
     * each purchase is reported and the received notifications are confirmed.
     * @param startId an identifier used by Android to indicate which service
     * request is complete.
     * @param signedData the (unencrypted) JSON purchase information
     * @param signature the Base64-encoded signature of {@code signedData}
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList purchases = SignedDataParser.verifyPurchase(signedData, signature);
        if (purchases == null) {
            Log.i("CW BillingService", "purchaseStateChanged purchases is null");
            return;
        }
        ArrayList<String> notifyList = new ArrayList<String>();
        Iterator<PurchaseInfo> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            PurchaseInfo pi = iterator.next();
            if (pi.notificationId != null) {
            	notifyList.add(pi.notificationId);
            }
            LicenseUtil.purchaseResponse(
            		this, pi.purchaseState, pi.productId, pi.orderId, pi.purchaseTime, pi.developerPayload);
        }
        if (!notifyList.isEmpty()) {
            String[] notifyIds =
                notifyList.toArray(new String[notifyList.size()]);
            confirmNotifications(startId, notifyIds);
        }
    }
}
