/*
 * Sizes a RecyclerView from its items. onMeasure asks the recycler for a view at each adapter
 * position and measures it through measureChild, then combines the extents by orientation. A
 * parent spec of EXACTLY overrides that combined size. measureChild hands its result back through
 * the shared two-slot offsets array and returns each view to the recycler once it is measured.
 */
package com.obnebex.gopro.view.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Linear layout manager that measures its children to size itself.
 */
public class MeasuringLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch array written by measureChild: slot 0 holds the width plus left and right margins,
     * and slot 1 holds the height plus top and bottom margins.
     */
    private int[] offsets = new int[2];

    public MeasuringLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        // With no items both stay 0, so the view measures 0 by 0 unless a spec is EXACTLY.
        int width = 0;
        int height = 0;

        // Extents add up along the orientation axis; the cross axis takes the first child's extent
        // only. Only the items the recycler's state already holds can be measured.
        for (int i = 0; i < state.getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), offsets);

            /* 0 is the horizontal orientation */
            if (getOrientation() == HORIZONTAL) {
                width += offsets[0];

                if (i == 0) {
                    height = offsets[1];
                }

            } else {
                // Example: three vertical children, each 40 tall with 2 px top and bottom margins,
                // add up to a height of 132, while the width is the first child's width plus its
                // margins.
                height += offsets[1];

                if (i == 0) {
                    width = offsets[0];
                }
            }
        }

        // EXACTLY overwrites the sum and falls through to the break, while AT_MOST and UNSPECIFIED
        // keep the summed size even when it is larger than the given limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);

        // A null view leaves measuredDimension unchanged, so the caller reads the values left from
        // the previous position.
        if (view != null) {

            /* first cast to androids own internal layout params because all that follows is based on it */
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() +
                    getPaddingRight(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom
                    (), lp.height);

            view.measure(childWidthSpec, childHeightSpec);

            measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // Hands the view back to the recycler's pool so it can be reused for later positions.
            recycler.recycleView(view);
        }
    }
}
