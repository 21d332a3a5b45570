/*
 * Image-load callback for a multishot thumbnail view. It puts the loaded bitmap into the view's
 * image, enables switching and hides the activity's progress bar, then fades the view's thumbnail
 * in.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.obnebex.gopro.view.adapter.ImageLoadListener;
import com.obnebex.gopro.view.views.MultishotView;

class ThumbnailLoadListener extends ImageLoadListener {

	final MultishotViewerActivity activity;
    final MultishotView thumbnailView;

    ThumbnailLoadListener(MultishotViewerActivity activity, MultishotView thumbnailView) {
        this.activity = activity;
        this.thumbnailView = thumbnailView;
    }

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
        thumbnailView.getImage().setImageBitmap(loadedImage);
        thumbnailView.enableSwitch();
		activity.setProgressVisible(false);
        // Alpha goes from 0 to 1 over 500 ms, so the thumbnail vanishes at once and then fades in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(thumbnailView.getThumbnail(), View.ALPHA, 0, 1f);
        animator.setDuration(500);
        animator.start();
	}

}
