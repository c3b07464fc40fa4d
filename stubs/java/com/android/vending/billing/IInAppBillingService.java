package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play's in-app billing service interface (API version 3), which the Play store
 * app serves to the apps that bind it; only the calls the game's billing helper makes. The store
 * behind it is {@link InAppBillingService}.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null in this stub, whereas the interface's
            // generated AIDL stub wraps such a binder in a proxy.
            return (binder instanceof IInAppBillingService) ? (IInAppBillingService) binder : null;
        }
    }
}
