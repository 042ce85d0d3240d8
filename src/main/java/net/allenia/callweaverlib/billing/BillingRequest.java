package net.allenia.callweaverlib.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

abstract class BillingRequest {
    protected long requestId;
    private final int startId;
    final BillingService service;
    
    public BillingRequest(BillingService parent, int startId) {
        this.service = parent;
    	this.startId = startId;
        
    }
    
    public int getStartId() {
        return startId;
    }
    
    /**
     * @return the request id used to match a response with this request,
     * or -1 if there is none.
     * @throws RemoteException
     */
    protected abstract long sendRequest() throws RemoteException;

    protected Bundle makeRequestBundle(String method) {
    	Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /**
     * Called when the response code for the request has been received. By default,
     * this method does nothing. 
     * @param responseCode the response code for the request.
     */
    protected void onResponseCode(ResponseCode responseCode) {
    }
    
    protected void onRemoteException(RemoteException e) {
        Log.w("CW BillingService", "remote billing service crashed");
        service.marketService = null;
    }

    protected void logResponse(String method, Bundle response) {
        ResponseCode responseCode = ResponseCode.fromOrdinal(
                response.getInt("RESPONSE_CODE"));
        Log.e("CW BillingService", method + " received " + responseCode.toString());
    }
    /**
     * Runs the request now if the billing service is connected; otherwise
     * binds to it and queues the request.
     */
    public boolean schedule() {
        if (!execute()) {
	        if(!service.bindToMarketService()) {
	        	return false;
            }            
            service.pendingRequests.add(this);
        }
        return true;

    }
    public boolean execute() {
        Log.d("CW BillingService", this.getClass().getSimpleName());
        if (service.marketService != null) {
            try {
                requestId = sendRequest();
                Log.d("CW BillingService", "request id: " + requestId);
                if (requestId >= 0) {
                	service.requestsById.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }
}
