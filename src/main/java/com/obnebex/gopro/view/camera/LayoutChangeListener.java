/*
 * Layout change listener that asks the fragment's preview to configure its surface again, using
 * the current activity and the fragment's stored preview width and height.
 */
package com.obnebex.gopro.view.camera;

import android.app.Activity;
import android.view.View;

/**
 * Fits the preview surface again, with the last reported video size, when the preview's size
 * changes.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
	final CameraControlFragment fragment;

	LayoutChangeListener(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// getActivity is null while the fragment is detached, and then nothing is configured. For
		// example, a move from 0,0-100,50 to 10,0-110,50 keeps both the width and the height and
		// is skipped.
		Activity activity = fragment.getActivity();
		// Only a change of size counts; the new layout that configureSurface asks for has the
		// same size and ends here.
		if (activity != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
			fragment.preview.configureSurface(activity, fragment.previewWidth, fragment.previewHeight);
		}
	}
}
