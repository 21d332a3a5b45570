package com.google.android.gms.analytics.a;

/**
 * Stand-in for the analytics product action of a transaction hit.
 */
public class b_2 {
}
