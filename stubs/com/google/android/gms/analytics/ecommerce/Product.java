package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics product record of a transaction hit: id, name, price, brand and
 * category.
 */
public class Product {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /** Sets the id. */
    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    /** Sets the name. */
    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    /** Sets the price. */
    public Product setPrice(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    /** Sets the brand. */
    public Product setBrand(String brand) {
        fields.put("br", brand);
        return this;
    }

    /** Sets the category. */
    public Product setCategory(String category) {
        fields.put("ca", category);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
