package com.obnebex.common.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obnebex.common.media.SurfaceProvider;

/**
 * Starts the player once the view's surface exists, and registers itself as the owner's surface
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
