/*
 * Stand-in for the Play Store billing service (billing services are not rebuilt). It answers the
 * app's billing v3 calls in-process: sku details with the store's price for each requested SKU,
 * the owned items (none: unpaid, unless a test's own call has set a purchase), and a buy intent
 * that never completes a purchase by itself.
 */
package standin.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandInService extends Service {

    /** The one price this store asks for every item. */
    public static final String PRICE = "€2.99";
    public static final long PRICE_MICROS = 2990000L;

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> purchased = new LinkedHashSet<>();

    /** Tests only: records a purchase of the SKU, as the store would after a paid checkout. */
    public static synchronized void setPurchased(String sku) {
        purchased.add(sku);
    }

    /** Tests only: back to no purchase. */
    public static synchronized void clearPurchases() {
        purchased.clear();
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            try {
                if (skus != null) {
                    for (String sku : skus) {
                        // Every SKU gets the same price and no title or description; the store
                        // gives each item its own.
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", PRICE).put("price_amount_micros", PRICE_MICROS).toString());
                    }
                }
            } catch (JSONException e) {
                reply.putInt("RESPONSE_CODE", RESULT_ERROR);
                return reply;
            }
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            // apiVersion and developerPayload are ignored here; the store checks the version and
            // returns the payload in the purchase data.
            synchronized (BillingStandInService.class) {
                if (purchased.contains(sku)) {
                    reply.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return reply;
                }
            }
            // The checkout this points at does not exist here, so no purchase comes of it.
            Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku);
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, checkout,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            // The continuation token is ignored and every purchase comes back in one reply.
            synchronized (BillingStandInService.class) {
                for (String sku : purchased) {
                    items.add(sku);
                    // This purchase data has no order id or purchase token, and no
                    // INAPP_DATA_SIGNATURE_LIST is returned, where the store signs each purchase.
                    data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseState\":0}");
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return reply;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
