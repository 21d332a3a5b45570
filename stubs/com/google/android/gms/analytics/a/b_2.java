package com.google.android.gms.analytics.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics product action of a transaction hit: the action, its checkout step
 * and the product list it came from.
 */
public class b_2 {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public b_2(String action) {
        fields.put("pa", action);
    }

    /** Sets the checkout step. */
    public b_2 a(int step) {
        fields.put("cos", Integer.toString(step));
        return this;
    }

    /** Sets the product list. */
    public b_2 e(String list) {
        fields.put("pal", list);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
