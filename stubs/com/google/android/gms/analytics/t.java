package com.google.android.gms.analytics;

import com.google.android.gms.analytics.a.a_2;
import com.google.android.gms.analytics.a.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the transaction hit builder: one product and its product action.
 */
public class t {

    private final Map<String, String> hit = new HashMap<String, String>();

    public t() {
        hit.put("&t", "transaction");
    }

    /** Adds the product. */
    public t a(a_2 product) {
        hit.put("&pr1", String.valueOf(product));
        return this;
    }

    /** Sets the product action. */
    public t a(b_2 action) {
        hit.put("&pa", String.valueOf(action));
        return this;
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
