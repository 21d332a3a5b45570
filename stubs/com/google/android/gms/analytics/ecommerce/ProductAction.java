package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics product action of a transaction hit: the action, its checkout step
 * and the product list it came from.
 */
public class ProductAction {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        fields.put("pa", action);
    }

    /** Sets the checkout step. */
    public ProductAction setCheckoutStep(int step) {
        fields.put("cos", Integer.toString(step));
        return this;
    }

    /** Sets the product list. */
    public ProductAction setProductActionList(String list) {
        fields.put("pal", list);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
