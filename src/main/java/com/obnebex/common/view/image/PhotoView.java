/*
 * Shows an image through three matrices. baseMatrix fits the image into the view, centred.
 * zoomMatrix holds the user's zoom and pan in view coordinates. drawMatrix is the first followed
 * by the second. Gestures change zoomMatrix, and applyMatrix then rebuilds drawMatrix and corrects
 * the pan, so the image never leaves a gap it could fill. A new drawable or a new view size refits
 * the image and drops the zoom.
 */
package com.obnebex.common.view.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image and lets the user zoom it with two fingers (1x to 3x) and move
 * the zoomed image with one.
 */
public class PhotoView extends ImageView {

    static final float MIN_SCALE = 1f;
    static final float MAX_SCALE = 3f;

    /**
     * Image-to-view fit, rebuilt only by fitImage.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, so its scale and pan act on view pixels.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch result handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private float scale = MIN_SCALE;
    private OnScaleChangeListener onScaleChangeListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        dragDetector = new GestureDetector(context, new DragListener(this));
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.onScaleChangeListener = listener;
    }

    /**
     * Zooms by factor around the focus point, within the allowed scales.
     */
    void zoomBy(float factor, float focusX, float focusY) {
        // The step is clamped so the total stays within 1 to 3: at scale 2.5 a factor of 1.5
        // becomes max(0.4, min(1.2, 1.5)) = 1.2, which gives exactly 3.
        factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        // The scale is tracked separately from the matrix because it is what the clamp and moveBy
        // test.
        setZoom(scale * factor);
    }

    /**
     * Moves a zoomed image; an unzoomed one stays fitted.
     */
    void moveBy(float dx, float dy) {
        // At scale 1 the image is fitted, so dragging has no effect.
        if (scale > MIN_SCALE) {
            zoomMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }

    /**
     * Zooms to scale around the centre of the view.
     */
    public void setScale(float scale) {
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // setScale replaces the whole zoom matrix, so any pan is dropped, not kept.
        zoomMatrix.setScale(clamped, clamped, getWidth() / 2f, getHeight() / 2f);
        setZoom(clamped);
    }

    private void setZoom(float scale) {
        this.scale = scale;
        applyMatrix();
        if (onScaleChangeListener != null) {
            onScaleChangeListener.onScaleChange(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, zoom and drag do nothing and the ordinary ImageView handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Dragging is skipped during a pinch, so the focus moving does not pan the image as well.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        // a plain tap still reaches the click listener
        super.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an XML src before this class's fields exist
        if (zoomMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Fits the image into the view and drops any zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        zoomMatrix.reset();
        scale = MIN_SCALE;
        // Needs a laid-out view and an image with a positive intrinsic size; color drawables
        // report -1 and are left unfitted.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the image, so one side may have bars.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps a zoomed image covering the view where it is larger than the view, and centred where
     * it is smaller.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Order matters: base first, then zoom, so the zoom works in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(bounds);
        // A smaller image is centred. A larger one is shifted only to close a gap: with a view
        // width of 100 and bounds from -50 to 80, it gives min(0, 50) + max(0, 20) = 20, which
        // moves the right edge to 100.
        float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
                : Math.min(0, -bounds.left) + Math.max(0, getWidth() - bounds.right);
        float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
                : Math.min(0, -bounds.top) + Math.max(0, getHeight() - bounds.bottom);
        // The correction also goes into zoomMatrix, so the next gesture starts from the corrected
        // position.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}
