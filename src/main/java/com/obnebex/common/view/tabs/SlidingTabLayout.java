/*
 * Builds one equally weighted TextView tab per adapter page and draws a 3dp white bar under the
 * selected one. A click only asks the adapter to switch pages. The adapter then calls
 * onTabSelected back, so the highlight always follows the adapter's current page and not the click
 * itself.
 */
package com.obnebex.common.view.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a TabPagerAdapter, with the page's icon and title. Clicking a tab
 * selects its page; the selected tab is underlined.
 */
public class SlidingTabLayout extends LinearLayout implements View.OnClickListener {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private TabPagerAdapter adapter;
    /**
     * -1 means no tab is selected, so no bar is drawn.
     */
    private int selected = -1;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.WHITE);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setFragmentPagerAdapter(TabPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(Color.WHITE);
            tab.setText(adapter.getPageTitle(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(adapter.getPageIconResId(i), 0, 0, 0);
            tab.setCompoundDrawablePadding(padding / 2);
            // The index is kept on the view, so one click listener serves all tabs.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly between tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Registers this layout so the adapter can report page changes back to it.
        adapter.setTabLayout(this);
        // Shows the adapter's current page, which is -1 before any setCurrentItem, so then no tab
        // is highlighted.
        onTabSelected(adapter.getCurrentIndex());
    }

    @Override
    public void onClick(View view) {
        // The highlight changes only when the adapter calls onTabSelected back; an out-of-range or
        // repeated index leaves it as it is.
        adapter.setCurrentItem((Integer) view.getTag());
    }

    void onTabSelected(int position) {
        // Each tab's selected flag is also set, so selector text colours or drawables can react.
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A position outside the tab range, such as -1, draws no bar.
        if (selected >= 0 && selected < getChildCount()) {
            View tab = getChildAt(selected);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
