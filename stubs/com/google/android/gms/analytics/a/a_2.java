package com.google.android.gms.analytics.a;

/**
 * Stand-in for the analytics product record of a transaction hit.
 */
public class a_2 {
}
