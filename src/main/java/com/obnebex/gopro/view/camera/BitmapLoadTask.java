/*
 * Puts the bitmap produced by the BackgroundBlurTask superclass onto the screenshot container of a
 * ModeSettingsFragment as its background.
 */
package com.obnebex.gopro.view.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.obnebex.gopro.task.BackgroundBlurTask;

class BitmapLoadTask extends BackgroundBlurTask {

    final ModeSettingsFragment fragment;

    BitmapLoadTask(final ModeSettingsFragment fragment, final Activity target) {
        super(target);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (bitmap != null) {
            // The fragment may be detached by the time the task finishes, and getResources on a
            // detached fragment throws.
            if (fragment.isAdded()) {
                fragment.screenshotContainer.setBackground(new BitmapDrawable(fragment.getResources(), bitmap));
            }
        }
    }
}
