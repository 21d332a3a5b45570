/*
 * Shared player lifecycle. start builds the pipeline through the subclass, sets its renderer
 * count, gives it the current surface provider, resumes it and then calls onPipelineStart. pause
 * pauses and drops the pipeline, then calls onPipelineStop. The running flag keeps a second start
 * from building another pipeline until pause resets it.
 */
package com.obnebex.common.media.player;

import android.view.SurfaceView;

import com.obnebex.common.media.SurfaceProvider;
import com.obnebex.common.media.log.Logger;
import com.obnebex.common.video.player.VideoPlaybackController;

public abstract class PlayerBase implements PlayerControl {

	/**
	 * The tag comes from UrlPlayer's class name, but every subclass and ResolutionReporter log
	 * under it.
	 */
	static final Logger LOG = Logger.forClass(UrlPlayer.class);

	private VideoPlaybackController pipeline;
	/**
	 * Package-private so that ResolutionReporter can read it when the size changes.
	 */
	ResolutionListener resolutionListener;
	private boolean running;

	private SurfaceProvider surface;

	void setSurfaceProvider(SurfaceProvider surface) {
		this.surface = surface;
	}

	private void startPipeline() {
		LOG.info("setupPipeline");

		pipeline = buildPipeline();
		pipeline.setRendererCount(getRendererCount());
		pipeline.onSurfaceReady(surface);
		pipeline.resume();

		// Runs after resume, so DemuxPlayer starts its threads only once the pipeline is running.
		onPipelineStart();
		running = true;
	}

	private void stopPipeline() {
		if (pipeline != null) {
			pipeline.pause();
			pipeline = null;
		}

		// Runs even when no pipeline exists, so a pause before any start still reaches the
		// subclass hook.
		onPipelineStop();
		running = false;

		LOG.info("end: teardownPipeline");
	}

	/**
	 * SurfaceBinding calls this when the surface appears; before a pipeline exists it does
	 * nothing, since startPipeline passes the surface itself.
	 */
	void refreshSurface() {
		if (pipeline != null) {
			pipeline.onSurfaceReady(surface);
		}
	}

	protected abstract int getRendererCount();

	@Override	
	public void setSurface(SurfaceView view) {
		setSurfaceProvider(new SurfaceBinding(this, view));
	}

	@Override
	public void setResolutionListener(ResolutionListener listener) {
		resolutionListener = listener;
	}

	protected abstract VideoPlaybackController buildPipeline();

	protected abstract void onPipelineStart();

	protected abstract void onPipelineStop();

	@Override
	public void start() {
		if (!running) {
			startPipeline();
		}
	}

	@Override
	public void pause() {
		LOG.info("pause");
		stopPipeline();
	}
}
