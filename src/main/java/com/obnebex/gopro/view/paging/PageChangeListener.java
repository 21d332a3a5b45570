package com.obnebex.gopro.view.paging;

import android.support.v4.view.ViewPager;

/**
 * Declares nothing beyond what it inherits from ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
