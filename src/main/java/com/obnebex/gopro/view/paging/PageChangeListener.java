package com.obnebex.gopro.view.paging;

import android.support.v4.view.dg;

/**
 * Declares nothing beyond what it inherits from dg.
 */
public interface PageChangeListener extends dg {
}
