// Stand-in for the market app's billing interface (the market app cannot be had here).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The market's billing service, as BillingService binds and calls it.
 */
public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /** A market service living in this process. */
    abstract class Stub extends Binder implements IMarketBillingService {
        public static IMarketBillingService asInterface(IBinder binder) {
            if (binder instanceof IMarketBillingService) {
                return (IMarketBillingService) binder;
            }
            return null;
        }
    }
}
