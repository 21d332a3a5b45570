/*
 * Custom view that follows a ViewPager and draws one circle per adapter page: outlined in the
 * primary colour, and filled in the accent colour for the selected page. Nothing is drawn until
 * setViewPager is called and the pager has an adapter. setViewPager registers this view as a page
 * listener and reads the current page.
 */
package com.obnebex.gopro.view.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

/**
 * Row of circles, one per page of a ViewPager, centered in the view; the current page's circle is
 * filled.
 */
public class CirclePageIndicator extends View implements PageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setColor(ContextCompat.getColor(context, R.color.material_primary));
		currentPaint.setStyle(Paint.Style.FILL);
		currentPaint.setColor(ContextCompat.getColor(context, R.color.material_accent));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		// Reads the pager's current item so the first draw matches it, because adding the listener
		// does not report the page already shown.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}

		int count = viewPager.getAdapter().getCount();
		// Circle size comes from the content height. With a height of 20 and a width of 200, the
		// radius is 10 and centres are 30 apart, so three pages give left = (200 - 60) / 2 = 70
		// and centres at 70, 100 and 130.
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = height / 2f;
		float spacing = radius * 3f;
		float left = (getWidth() - (count - 1) * spacing) / 2f;
		float centerY = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, centerY, radius - 1, i == currentPage ? currentPaint : pagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection change triggers a redraw, since scroll offsets are ignored, so the
		// filled circle jumps from page to page.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
