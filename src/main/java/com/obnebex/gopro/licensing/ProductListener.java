/*
 * LicenseManager calls onProductSelected after a completed checkout. The listener is also handed
 * to FeatureQueryTask, which delivers the loaded features.
 */
package com.obnebex.gopro.licensing;

import com.obnebex.gopro.model.licensing.Feature;

import java.util.List;

/**
 * Told about the features on offer once they are loaded, and about a product that was bought.
 */
public interface ProductListener {

    void onProductSelected(Product product);

    void onFeaturesLoaded(List<Feature> features);
}
