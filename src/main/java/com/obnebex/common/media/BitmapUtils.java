/*
 * Works on ARGB_8888 bitmaps and returns a new bitmap each time, leaving the input unchanged.
 * blurBitmap copies the pixels into an int array and runs a separable box blur: each pass calls
 * boxBlur once along rows and once along columns, swapping the two arrays so the result ends in
 * pixels. captureScreen draws the decor view into a fresh bitmap, and addWatermark draws a
 * drawable onto a mutable copy.
 */
package com.obnebex.common.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmap helpers: blur, screen capture and watermark.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A blurred copy of the bitmap: a box blur over radius pixels on each side, run twice.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two full-size int arrays are held at once, which costs eight bytes per pixel on top of
        // the bitmaps.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Two box passes together give a tent-shaped blur; each pass ends with the data back in
        // pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            // Columns: height becomes the line length, a step of width walks down a column, and a
            // lineStep of 1 moves to the next column.
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each line of length pixels (lines apart by lineStep, pixels by step) over a window
     * of 2 * radius + 1, clamped at the ends.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // A radius of 0 gives a window of 1, which copies the line unchanged.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window around index 0; indexes below zero read the first
            // pixel, so edges are extended instead of darkened.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive; each channel is summed separately.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates. With radius 1 on one channel holding 0, 30, 60, the
                // sums 30, 90 and 150 give 10, 30 and 50.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window by one: adds the clamped pixel entering on the right and
                // removes the clamped one leaving on the left.
                int p = in[start + clamp(i + radius + 1, length) * step];
                int q = in[start + clamp(i - radius, length) * step];
                a += (p >>> 24) - (q >>> 24);
                r += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
                g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
                b += (p & 0xff) - (q & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        // Keeps window reads between 0 and length - 1.
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * The activity's window as it is drawn now.
     */
    public static Bitmap captureScreen(Activity activity) throws BitmapException {
        if (activity == null) {
            throw new BitmapException("No activity");
        }
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view has zero size, and a bitmap of zero size cannot
        // be created.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new BitmapException("Window is not laid out");
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of the bitmap with the drawable in its bottom right corner.
     */
    public static Bitmap addWatermark(Bitmap bitmap, int drawableRes, Context context) {
        // The copy is mutable so a Canvas can draw on it; the source bitmap is not changed.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Drawable mark = context.getResources().getDrawable(drawableRes);
        // Without an intrinsic size the mark takes a quarter of the width and an eighth of the
        // height, never more than the bitmap; a 1000 by 800 bitmap gives a 250 by 100 mark from
        // 750,700 to 1000,800.
        int width = Math.min(mark.getIntrinsicWidth() > 0 ? mark.getIntrinsicWidth() : result.getWidth() / 4, result.getWidth());
        int height = Math.min(mark.getIntrinsicHeight() > 0 ? mark.getIntrinsicHeight() : result.getHeight() / 8, result.getHeight());
        mark.setBounds(result.getWidth() - width, result.getHeight() - height, result.getWidth(), result.getHeight());
        mark.draw(new Canvas(result));
        return result;
    }
}
