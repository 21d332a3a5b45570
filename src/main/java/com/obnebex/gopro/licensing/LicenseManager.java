/*
 * Singleton that binds to the Play Store in-app billing service, caches the SKUs the service
 * reports as owned, and starts checkouts. bindBillingService must be called first: it stores the
 * application context and starts the bind, and once the service connects the owned set is loaded.
 * purchase starts a checkout, and the activity passes the result to handleActivityResult, which
 * reloads ownership and tells the ProductListener. isEntitled answers from the cached set only.
 * The set is therefore empty until the service connects, and it keeps its last contents after a
 * disconnect.
 */
package com.obnebex.gopro.licensing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import at.fhooe.mc.gopro.free.R;

import com.android.vending.billing.IInAppBillingService;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.task.FeatureQueryTask;
import com.obnebex.gopro.view.activities.InAppPurchaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's purchases; holds the connection to the Play Store billing service. Entitlements are
 * the items the billing service reports as owned.
 */
public class LicenseManager {

    private static final Logger log = Logger.create("LicenseManager");
    /**
     * Created lazily by getInstance. There is one per process, because the field is static.
     */
    private static LicenseManager instance;

    /**
     * Billing API level passed with every call to the service.
     */
    private static final int API_VERSION = 3;
    /**
     * Only one-time items of this type are read and bought.
     */
    private static final String ITEM_TYPE = "inapp";
    /**
     * Request code for the checkout. handleActivityResult uses it to pick out its own results.
     */
    private static final int REQUEST_PURCHASE = 1001;
    /** The earlier paid app; its owners are offered the Upgrade. */
    private static final String LEGACY_PACKAGE = "at.fhooe.mc.gopro";

    /**
     * Application context set in bindBillingService. It stays null until then, and
     * checkLegacyPackage, purchase and loadPurchases all use it.
     */
    private Context context;
    private IInAppBillingService billingService;
    /**
     * True only when bindService accepted the bind. disconnect unbinds only in that case, because
     * unbinding a connection that was never bound throws IllegalArgumentException.
     */
    private boolean bound;
    private ProductListener listener;
    /**
     * Guarded by the instance lock, shared by loadPurchases and isEntitledToSku, so a check never
     * sees a half-filled set.
     */
    private final Set<String> ownedSkus = new HashSet<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the billing interface proxy.
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Owned items are read as soon as the service is up, so entitlement checks are correct
            // from then on.
            loadPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // ownedSkus is kept. purchase refuses to run until the service connects again.
            billingService = null;
        }
    };

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public void bindBillingService(Context context) {
        // The application context is kept because the instance is static, and holding an activity
        // would keep that activity alive.
        this.context = context.getApplicationContext();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package is needed because newer Android versions reject implicit intents
        // for binding services.
        intent.setPackage("com.android.vending");
        try {
            // bindService returns false when the store service is not found, and bound stays
            // false.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            log.warn("Billing service not bound: " + e.getMessage());
        }
    }

    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Cleared even when nothing was bound.
        billingService = null;
    }

    /**
     * Null until the service connects and after a disconnect.
     */
    public IInAppBillingService getBillingService() {
        return billingService;
    }

    public Context getContext() {
        return context;
    }

    public void setListener(ProductListener listener) {
        this.listener = listener;
    }

    /**
     * Exact match against the last loaded list. It is false for every SKU before the first load.
     */
    public synchronized boolean isEntitledToSku(String sku) {
        return ownedSkus.contains(sku);
    }

    /**
     * The Upgrade is the Pro Pack at a lower price, so owning it entitles to the Pro Pack too.
     */
    public boolean isEntitled(Product product) {
        // Example: if only "upgrade" is owned, ProPack and Upgrade return true and AdFreePack
        // returns false.
        if (product == Product.ProPack && isEntitledToSku(Product.Upgrade.getSku())) {
            return true;
        }
        return isEntitledToSku(product.getSku());
    }

    /** True when the earlier paid app is installed. */
    public boolean checkLegacyPackage() {
        try {
            // Throws NameNotFoundException when the package is not installed. It needs the context
            // from bindBillingService.
            context.getPackageManager().getPackageInfo(LEGACY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the owned items again, then loads the features on offer for the listener.
     */
    public void refreshLicenses(Activity activity) {
        // The owned items are read synchronously on the caller's thread before the feature query
        // starts.
        loadPurchases();
        new FeatureQueryTask(listener).execute();
    }

    public void showUpgradeDialog(final Activity activity) {
        // The positive button opens InAppPurchaseActivity with the offer extra set. The null
        // negative listener only dismisses the dialog.
        new AlertDialog.Builder(activity, R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(R.string.title_dialog_upgrade)
                .setMessage(R.string.message_dialog_upgrade)
                .setPositiveButton(R.string.button_dialog_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, InAppPurchaseActivity.class);
                        intent.putExtra("extra-feature-offered", true);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_dialog_cancel, null)
                .show();
    }

    /**
     * Starts the store's checkout for the SKU; the result comes back to the activity's
     * onActivityResult and from there to handleActivityResult.
     */
    public void purchase(Activity activity, String sku) {
        if (billingService == null) {
            log.warn("Billing service not connected, cannot buy " + sku);
            return;
        }
        try {
            // The trailing empty string is the developer payload.
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // Only 0 means the service returned a checkout. Any other code ends the purchase here.
            if (response != 0) {
                log.warn("No checkout for " + sku + ", response " + response);
                return;
            }
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The three zeros add no intent flags.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            log.warn("Unable to start the purchase of " + sku + ": " + e.getMessage());
        }
    }

    /**
     * Handles the result of the store's checkout: reads the owned items again and tells the
     * listener which product was bought. Returns false for results of other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the activity handle its other results itself.
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // A cancelled checkout, missing data or a non-zero code still returns true, since the
        // request was this one, but nothing is reloaded. A missing RESPONSE_CODE extra reads as 0.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            log.info("Purchase not completed");
            return true;
        }
        // Reloads first, so the check below uses the store's current list rather than the purchase
        // data alone.
        loadPurchases();
        try {
            String sku = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
            for (Product product : Product.values()) {
                // Example: productId "pro_pack", once owned, calls onProductSelected(ProPack).
                // Buying "upgrade" reports Upgrade, not ProPack.
                if (product.getSku().equals(sku) && isEntitledToSku(sku) && listener != null) {
                    listener.onProductSelected(product);
                }
            }
        } catch (JSONException | NullPointerException e) {
            log.warn("Unable to read the purchase data");
        }
        return true;
    }

    private synchronized void loadPurchases() {
        // Cleared first, so a missing service, a RemoteException or a non-zero code all leave
        // nothing owned instead of old data.
        ownedSkus.clear();
        if (billingService == null) {
            return;
        }
        try {
            Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
            // The item list is read only when the response code is 0.
            List<String> items = owned.getInt("RESPONSE_CODE") == 0 ? owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") : null;
            if (items != null) {
                ownedSkus.addAll(items);
            }
        } catch (RemoteException e) {
            log.warn("Unable to read the purchases");
        }
    }
}
