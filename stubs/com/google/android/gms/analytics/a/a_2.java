package com.google.android.gms.analytics.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics product record of a transaction hit: id, name, price, brand and
 * category.
 */
public class a_2 {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /** Sets the id. */
    public a_2 a(String id) {
        fields.put("id", id);
        return this;
    }

    /** Sets the name. */
    public a_2 b(String name) {
        fields.put("nm", name);
        return this;
    }

    /** Sets the price. */
    public a_2 a(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    /** Sets the brand. */
    public a_2 c(String brand) {
        fields.put("br", brand);
        return this;
    }

    /** Sets the category. */
    public a_2 d(String category) {
        fields.put("ca", category);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
