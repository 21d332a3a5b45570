package com.obnebex.common.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obnebex.common.media.SurfaceProvider;

/**
 * Starts the player once the view's surface exists (at once if it does already), and registers itself as the owner's surface
 * provider.
 */
class SurfaceBinding implements SurfaceHolder.Callback, SurfaceProvider {

	final PlayerBase owner;
	SurfaceView view;
	SurfaceHolder holder;

	public SurfaceBinding(PlayerBase owner, SurfaceView view) {
		this.owner = owner;
		this.view = view;
		holder = this.view.getHolder();
		holder.addCallback(this);
		owner.setSurfaceProvider(this);
		// A surface that exists already reports no creation: start on it now.
		Surface surface = holder.getSurface();
		if (surface != null && surface.isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	public Surface getSurface() {
		return holder.getSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Unregisters on first creation, so a recreated surface does not restart playback.
		this.holder.removeCallback(this);

		owner.refreshSurface();
		owner.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
