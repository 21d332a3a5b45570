/*
 * Choice of which camera media kinds the browser list shows.
 */
package com.obnebex.gopro.view.adapter;

public enum BrowseFilter {
    None,
    Photos,
    Videos,
    Multishots,
}
