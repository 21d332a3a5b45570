/*
 * Builds one Feature per Product. It reuses a stored Feature whose SKU matches, so a saved price
 * carries over, and otherwise creates a new one. The image and text resource ids are set again on
 * every call, so stored ids are always replaced by the current ones. Nothing is saved here; the
 * caller decides when to store.
 */
package com.obnebex.gopro.licensing;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.licensing.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the feature card of each product. A feature saved earlier (with its price) is reused, so
 * saving it again updates that row.
 */
public class ProductCatalog {

    /**
     * The list follows Product.values() order. Each entry reads every stored Feature, so three
     * products mean three full reads.
     */
    public static List<Feature> getAllFeatures() {
        List<Feature> features = new ArrayList<>();
        for (Product product : Product.values()) {
            features.add(buildFeature(product));
        }
        return features;
    }

    public static Feature buildFeature(Product product) {
        Feature feature = null;
        // Linear scan for the first stored Feature with the same SKU. Later duplicates are
        // ignored.
        for (Feature saved : Feature.listAll(Feature.class)) {
            if (product.getSku().equals(saved.getSku())) {
                feature = saved;
                break;
            }
        }
        if (feature == null) {
            // A new Feature has only its SKU and the resource ids below, and no price.
            feature = new Feature();
            feature.setSku(product.getSku());
        }
        // Every product gets the same image.
        feature.setImageId(R.drawable.ic_feature);
        switch (product) {
            case Upgrade:
                feature.setTitleId(R.string.title_feature_upgrade);
                feature.setDescrId(R.string.descr_feature_upgrade);
                feature.setDetailsId(R.string.details_feature_upgrade);
                break;
            case ProPack:
                feature.setTitleId(R.string.title_feature_pro_pack);
                feature.setDescrId(R.string.descr_feature_pro_pack);
                feature.setDetailsId(R.string.details_feature_pro_pack);
                break;
            case AdFreePack:
                feature.setTitleId(R.string.title_feature_ad_free_pack);
                feature.setDescrId(R.string.descr_feature_ad_free_pack);
                feature.setDetailsId(R.string.details_feature_ad_free_pack);
                break;
        }
        return feature;
    }
}
