/*
 * A Robolectric shadow of SurfaceView whose getHolder returns its own Holder. When the view is
 * attached, onAttachedToWindow makes an ImageReader, stores its Surface in the holder and tells
 * every registered callback that the surface was created and changed. Before that, getSurface
 * returns null. The holder only records callbacks, the format and the surface; its other methods
 * do nothing.
 */
package com.obnebex.gopro.testing;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's display, the host's part: a SurfaceView gets its surface once it is attached to a
 * window, and its holder's callbacks hear of it, as a phone's compositor does. Robolectric's own
 * holder hands out no surface.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Sizes the reader from the view's current width and height, at least 1 each, because
     * ImageReader rejects a side below 1 and a view not yet laid out measures 0. The reader holds
     * up to 2 images.
     */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // the display's buffer queue, which takes what is drawn on the surface
        holder.display = ImageReader.newInstance(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                PixelFormat.RGBA_8888, 2);
        holder.surface = holder.display.getSurface();
        // Iterates over a copy, so a callback that adds or removes callbacks during dispatch does
        // not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceCreated(holder);
            // Passes the format from setFormat (0 if it was never called) and the view's own size,
            // which can be 0 although the reader was made at least 1 by 1.
            callback.surfaceChanged(holder, holder.format, view.getWidth(), view.getHeight());
        }
    }

    private static class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        ImageReader display;
        /**
         * Volatile, so a surface set on attach is seen by other threads that read it through
         * getSurface.
         */
        volatile Surface surface;
        int format;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // No software canvas is offered; drawing has to go through the Surface.
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
