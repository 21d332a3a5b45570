/*
 * Plays a URL through a VideoPlaybackController built on ExtractorRendererBuilder. Its lifecycle
 * hooks start no threads; they only notify an optional PlaybackListener.
 */
package com.obnebex.common.media.player;

import android.content.Context;
import android.os.Handler;

import com.obnebex.common.video.player.ExtractorRendererBuilder;
import com.obnebex.common.video.player.VideoPlaybackController;

public class UrlPlayer extends PlayerBase {

	private Context context;
	private PlaybackListener playbackListener;
	private Handler handler;
	private String url;

	public UrlPlayer(Context context, String url, Handler handler, PlaybackListener listener) {
		this.context = context;
		this.url = url;
		this.handler = handler;
		this.playbackListener = listener;
	}

	@Override
	protected int getRendererCount() {
		// PlayerBase passes this count to setRendererCount.
		return 2;
	}

	@Override
	protected VideoPlaybackController buildPipeline() {
		// An empty URL makes pipeline building fail before anything is started.
		com.google.android.exoplayer.util.Assertions.checkNotEmpty(url, "Url must not be empty");
		return new VideoPlaybackController(new ExtractorRendererBuilder(
				context, url), handler, new ResolutionReporter(this));
	}

	@Override
	protected void onPipelineStart() {
		if (playbackListener != null) {
			playbackListener.onStart();
		}
	}

	@Override
	protected void onPipelineStop() {
		if (playbackListener != null) {
			playbackListener.onStop();
		}
	}
}
