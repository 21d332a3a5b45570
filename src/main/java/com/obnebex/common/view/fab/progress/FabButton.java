/*
 * Draws a progress ring over the floating action button along its edge. Nothing is drawn until
 * showProgress(true) or completeProgress. An indeterminate ring is a 270-degree arc that advances
 * 6 degrees and schedules another frame on every draw, so it keeps spinning as long as progress is
 * shown. A complete ring is a full white oval. reset clears both flags and the angle.
 */
package com.obnebex.common.view.fab.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obnebex.common.view.fab.FloatingActionButton;

/**
 * Floating action button with a progress ring along its edge. While progress is shown the ring
 * spins (indeterminate) or stands still; completeProgress closes the ring and tells the
 * OnCompleteListener.
 */
public class FabButton extends FloatingActionButton {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private boolean progressShown;
    private boolean indeterminate;
    /**
     * While set, a full ring is drawn even if progressShown is false; only reset clears it.
     */
    private boolean complete;
    /**
     * Start of the arc in degrees, always kept within 0 to 359 by the modulo in onDraw.
     */
    private float startAngle;
    private OnCompleteListener onCompleteListener;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // A 4dp stroke: at density 2 that is 8 pixels.
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * Sets the button up with no progress shown.
     */
    public void initProgress() {
        reset();
    }

    public void reset() {
        progressShown = false;
        complete = false;
        startAngle = 0;
        invalidate();
    }

    public void showProgress(boolean show) {
        progressShown = show;
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void completeProgress() {
        // The listener is told right away, before the full ring has been drawn.
        complete = true;
        invalidate();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    /**
     * A size that the layout sets (such as the shutter's, which this button lies behind for its
     * ring) is kept; otherwise the button has the floating action button's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an exact width, both spec sizes are taken as they are, which replaces the size
        // chosen by FloatingActionButton.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Neither flag set: only the button itself is drawn.
        if (!progressShown && !complete) {
            return;
        }
        // The stroke is centred on its path, so half its width is inset to keep it inside the
        // view; an 8px stroke on a 100px button gives bounds from 4 to 96.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (complete) {
            canvas.drawOval(ringBounds, ringPaint);
        } else {
            // False draws an open arc without lines to the centre.
            canvas.drawArc(ringBounds, startAngle, 270, false, ringPaint);
            if (indeterminate) {
                // Wraps past 360, e.g. 357 becomes 3; the posted invalidate calls onDraw again on
                // the next animation frame.
                startAngle = (startAngle + 6) % 360;
                postInvalidateOnAnimation();
            }
        }
    }
}
