/*
 * Loads the purchasable features, fetches their prices from the in-app billing service and reports
 * them to a listener. onPreExecute fills features from ProductCatalog on the UI thread.
 * doInBackground marks the features to hide and fills in prices. onPostExecute saves the features,
 * drops the hidden ones and calls the listener. The features and skippedFeatures lists are shared
 * by these three steps, which relies on AsyncTask running them in that order.
 */
package com.obnebex.gopro.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.licensing.ProductCatalog;
import com.obnebex.gopro.licensing.ProductListener;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.model.licensing.Feature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureQueryTask extends AsyncTask<Void, Void, Boolean> {

    private static final Logger LOG = Logger.create("FeatureQueryTask");
    /**
     * Features marked to be hidden; they stay in features until applyResult removes them.
     */
    private final List<Feature> skippedFeatures;
    private final ProductListener listener;
    private final List<Feature> features;

    public FeatureQueryTask(ProductListener listener) {
        this.listener = listener;
        features = new ArrayList<>();
        skippedFeatures = new ArrayList<>();
    }

    protected Boolean queryFeatures(Void... params) {
        Boolean success = false;
        // Every SKU goes into the price query, including the ones that are hidden later.
        ArrayList<String> itemList = new ArrayList<>();
        for(Feature feature : features) {
            itemList.add(feature.getSku());
            // Upgrade is hidden when checkLegacyPackage is false and ProPack when it is true, so
            // at most one of the two is kept; AdFreePack is hidden when the user is already
            // entitled to ProPack.
            if(feature.getSku().equals(Product.Upgrade.getSku())) {
                if(!LicenseManager.getInstance().checkLegacyPackage()) {
                    LOG.info("Skipping special offer, because pro version is not installed");
                    skippedFeatures.add(feature);
                }
            } else if(feature.getSku().equals(Product.ProPack.getSku())) {
                if(LicenseManager.getInstance().checkLegacyPackage()) {
                    LOG.info("Skipping special offer, because pro version is not installed");
                    skippedFeatures.add(feature);
                }
            } else if(feature.getSku().equals(Product.AdFreePack.getSku())) {
                if(LicenseManager.getInstance().isEntitled(Product.ProPack)) {
                    LOG.info("Hide ad-free pack because pro pack is installed");
                    skippedFeatures.add(feature);
                }
            }
        }

        // Prices are only queried on a Wi-Fi connection that is not the camera's; otherwise the
        // result is false and no prices are set.
        if (GoProWifiManager.getInstance().isConnectedToWifi() && !GoProWifiManager.getInstance().isGoProConnected()) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", itemList);
            try {
                // In-app billing v3 request for "inapp" products of this package. Any exception,
                // including a null details list, leaves success false.
                Bundle skuDetails = LicenseManager.getInstance().getBillingService().getSkuDetails(3, LicenseManager.getInstance().getContext().getPackageName(), "inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                for (Feature feature : features) {
                    // A response code of 0 means success. Each feature rescans the whole details
                    // list for a matching productId; any other code sets no prices.
                    if (response == 0) {
                        //Success
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            if (sku.equals(feature.getSku())) {
                                feature.setPrice(price);
                                break;
                            }
                        }
                    }
                }
                // Reached whenever getSkuDetails returned without an exception, whatever its
                // response code.
                success = true;
            } catch (RemoteException e) {
                LOG.warn("Unable to fetch available purchases");
            } catch (JSONException e) {
                LOG.warn("Unable to parse IAP");
            } catch (Exception e) {
                //Ignore
            }
        }
        return success;
    }

    protected void applyResult(Boolean success) {
        // Saving happens before hidden features are removed, so hidden features are saved as well.
        if (success) {
            for (Feature feature : features) {
                feature.save();
            }
        }
        for(Feature skippedFeature : skippedFeatures) {
            features.remove(skippedFeature);
        }
        // The listener is called even when the query failed, and then receives features without
        // fetched prices.
        if(listener != null) {
            listener.onFeaturesLoaded(features);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Boolean doInBackground(Void... params) {
        return queryFeatures(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        applyResult(result);
    }

    @Override
    protected void onPreExecute() {
        features.addAll(ProductCatalog.getAllFeatures());
    }
}
