/*
 * Blurs a snapshot of an activity's screen in the background. onPreExecute captures the screen on
 * the UI thread into the bitmap field, doInBackground crops away the status bar and blurs the
 * crop, and onPostExecute hands the result to handleBlurredBitmap. AsyncTask runs these steps in
 * that order, which is why the capture is ready before the blur starts. The activity is held only
 * through a weak reference, so the blur is skipped once it has been collected, destroyed or is
 * finishing.
 */
package com.obnebex.gopro.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.BitmapException;
import com.obnebex.common.media.BitmapUtils;

import java.lang.ref.WeakReference;

public class BackgroundBlurTask extends AsyncTask<WeakReference<Activity>, Void, Bitmap> {

    private static final Logger LOG = Logger.create("BackgroundBlurTask");
    private final WeakReference<Activity> activityRef;
    private Bitmap bitmap;

    public BackgroundBlurTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The params argument is ignored; the activity comes from activityRef. Returns null when there
     * is no capture, when the activity is gone, or when any error is raised.
     */
    protected Bitmap blurBackground(WeakReference<Activity>... params) {
        Bitmap blurredBitmap = null;
        Activity activity = activityRef.get();

        if (bitmap != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            try {
                final Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // For example, rect.top of 72 on a 1080x1920 display crops a 1080x1848 region that
                // starts at y 72.
                int statusBarHeight = rect.top;
                int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                int height = activity.getWindowManager().getDefaultDisplay().getHeight();
                Bitmap bmp = Bitmap.createBitmap(bitmap,
                        0, statusBarHeight,
                        width, (height - statusBarHeight));
                blurredBitmap = BitmapUtils.blurBitmap(activity.getApplicationContext(), bmp, 10);
            } catch (OutOfMemoryError e) {
                // Running out of memory while copying or blurring is logged and gives a null
                // result instead of ending the worker thread.
                LOG.warn(e.getMessage());
            } catch (Exception e) {
                LOG.logException(e);
            }
        }

        return blurredBitmap;
    }

    protected void handleBlurredBitmap(Bitmap blurredBitmap) {
        // In this class a null result is only logged, and nothing else is done with a non-null
        // bitmap.
        if(blurredBitmap == null) {
           LOG.warn("Bitmap is null");
        }
    }

    @Override
    protected Bitmap doInBackground(WeakReference<Activity>... params) {
        return blurBackground(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Bitmap result) {
        handleBlurredBitmap(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // If the capture fails, bitmap stays null, which makes blurBackground return null.
            bitmap = BitmapUtils.captureScreen(activityRef.get());
        } catch (BitmapException e) {
            LOG.logException(e);
        }
    }
}
