/*
 * Draws one header view over the grid's top edge, after the children, so it covers them. The
 * header is taken from a GridSelectable adapter for the first visible position and cached together
 * with its id. It is rebuilt only when that id changes or no header is cached, and the old view is
 * passed back for reuse.
 */
package com.obnebex.common.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid whose top edge shows the header of the section the first visible item belongs to, taken
 * from a GridSelectable adapter.
 */
public class StickyGridHeadersGridView extends GridView {

    private View header;
    /**
     * -1 means nothing cached; the null header check also forces a rebuild.
     */
    private long headerId = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter may use the same ids for different headers, so the cache is dropped.
        header = null;
        headerId = -1;
        super.setAdapter(adapter);
    }

    /**
     * Checks every item; the grid must be in a multiple choice mode.
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // Other adapters, or an empty grid, get no header.
        if (!(adapter instanceof GridSelectable) || getChildCount() == 0) {
            return;
        }
        GridSelectable sections = (GridSelectable) adapter;
        int position = getFirstVisiblePosition();
        long id = sections.getHeaderId(position);
        if (header == null || id != headerId) {
            // The cached view is offered as convertView, so the adapter can rebind it instead of
            // inflating a new one.
            header = sections.getHeaderView(position, header, this);
            headerId = id;
            // headerId is already updated here, but the null header still forces another try on
            // the next draw.
            if (header == null) {
                return;
            }
            // The header spans the grid's inner width and takes whatever height it asks for.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, width, header.getMeasuredHeight());
        }
        // Drawing at the padding offset, then restoring, keeps the translation away from later
        // drawing on this canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        header.draw(canvas);
        canvas.restore();
    }
}
