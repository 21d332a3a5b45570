package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-ins for the analytics hit builders: screen view, event and transaction.
 */
public class HitBuilders {

    /**
     * Stand-in for the screen-view hit builder.
     */
    public static class ScreenViewBuilder {

        /** Builds the hit. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * Stand-in for the event hit builder: category, action, label and value.
     */
    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** Sets the category. */
        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Sets the action. */
        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** Sets the label. */
        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        /** Sets the value. */
        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    /**
     * Stand-in for the transaction hit builder: one product and its product action.
     */
    public static class TransactionBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public TransactionBuilder() {
            hit.put("&t", "transaction");
        }

        /** Adds the product. */
        public TransactionBuilder addProduct(Product product) {
            // The product's whole field map goes under one key as text, where the library spreads
            // each field into a key of its own, such as &pr1id.
            hit.put("&pr1", String.valueOf(product));
            return this;
        }

        /** Sets the product action. */
        public TransactionBuilder setProductAction(ProductAction action) {
            // The library puts only the action under &pa and gives the checkout step and list keys
            // of their own; here the whole map text goes under &pa.
            hit.put("&pa", String.valueOf(action));
            return this;
        }

        /** Builds the hit. */
        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
