/*
 * Stand-in for the Play Store's in-app billing (version 3) service interface: only the calls the
 * app makes, written from its callers. An in-process binder interface; there is no remote proxy.
 * Bundle keys follow billing v3: RESPONSE_CODE (0 = OK), ITEM_ID_LIST/DETAILS_LIST,
 * INAPP_PURCHASE_ITEM_LIST/INAPP_PURCHASE_DATA_LIST, BUY_INTENT.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder of this process, or null for any other binder. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, whereas the AIDL-generated Stub wraps it in a Proxy
            // that forwards calls through transact.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
