/*
 * Plays a downloaded MPEG-TS stream with three threads. The download thread fills segments in the
 * DownloadTask pool. The demux thread takes filled segments and turns their TS packets into
 * CopyDataInfo entries on one shared queue. The writer thread feeds those entries to a
 * SampleSource that the VideoPlaybackController renders from. buildPipeline creates the threads
 * and onPipelineStart starts them, in the order PlayerBase calls them; onPipelineStop interrupts
 * and drops them, so each start builds fresh ones.
 */
package com.obnebex.common.media.player;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.StreamType;
import com.obnebex.common.media.download.Downloader;
import com.obnebex.common.media.log.Logger;
import com.obnebex.common.video.player.SampleSource;
import com.obnebex.common.video.player.VideoPlaybackController;
import com.obnebex.common.video.player.VideoRendererBuilder;

public class DemuxPlayer extends PlayerBase {

	static final Logger LOG = Logger.forClass(DemuxPlayer.class);

	/**
	 * The one ElementaryStream produces into this queue from the demux thread and WriterTask
	 * consumes it; being unbounded, offer never refuses an entry.
	 */
	private final BlockingQueue<CopyDataInfo> queue = new LinkedBlockingQueue<CopyDataInfo>();
	private BufferPool segmentBuffer;
	private Thread downloadThread;
	private Thread demuxThread;
	private Thread writerThread;

	private final boolean legacyFormat;

	/**
	 * A Handler built without a Looper binds to the constructing thread, so the player must be
	 * created on a thread that has one.
	 */
	private Handler handler = new Handler();

	/**
	 * Package-private so that SourceEventHandler can call finish on it once the pipeline reports
	 * ready.
	 */
	Downloader source;

	public DemuxPlayer(Downloader source, boolean legacyFormat) {
		this.legacyFormat = legacyFormat;
		this.source = source;
	}

	private SegmentConsumer createDemuxer(ElementaryStream[] streams) {
		return legacyFormat ? new DatagramDemuxer(streams)
				: new PassthroughDemuxer(streams);
	}

	@Override
	protected int getRendererCount() {
		return 1;
	}

	@Override
	protected VideoPlaybackController buildPipeline() {
		final DownloadTask dataSource = new DownloadTask(source);
		downloadThread = new Thread(dataSource, "_downloader");

		// One stream, keyed by the default video type's code used as the PID; demuxPackets skips
		// packets with any other PID.
		ElementaryStream[] streams = {
			new ElementaryStream(StreamType.DEFAULT_VIDEO.getCode(),
				new PidStreamParser(), queue)
			};

		final SegmentConsumer demuxer = createDemuxer(streams);
		demuxThread = new Thread(new DemuxTask(dataSource.getBuffer(), demuxer),
				"_demux");
		// Eight heap buffers of 84992 bytes from DemuxBufferAllocator; SampleSource receives this
		// pool together with the download pool.
		segmentBuffer = new BufferPool(8, 84992, new DemuxBufferAllocator(this));
		final SampleSource samplePump = new SampleSource(
				8, dataSource.getBuffer(), segmentBuffer);

		writerThread = new Thread(new WriterTask(queue, samplePump), "_writer");

		final VideoRendererBuilder renderBuilder = new VideoRendererBuilder(
				samplePump);
		final VideoPlaybackController pipeline = new VideoPlaybackController(
				renderBuilder, handler, new ResolutionReporter(this));
		// Once the pipeline reports STATE_READY, this listener calls finish on the downloader.
		pipeline.setStateListener(new SourceEventHandler(this));

		return pipeline;
	}

	@Override
	protected void onPipelineStart() {
		// The demux and writer threads wait on takeFilled and take, so they sit idle until the
		// download thread delivers data.
		downloadThread.start();
		demuxThread.start();
		writerThread.start();
	}

	@Override
	protected void onPipelineStop() {

		LOG.info("begin: teardownPipeline");

		// Interrupt only asks each thread to stop at its next check or blocking call; clearing the
		// fields drops the finished Thread objects, which cannot be restarted.
		if (downloadThread != null) {
			LOG.info("interrupt " + downloadThread.getName());
			downloadThread.interrupt();
			downloadThread = null;
		}
		if (demuxThread != null) {
			LOG.info("interrupt " + demuxThread.getName());
			demuxThread.interrupt();
			demuxThread = null;
		}
		if (writerThread != null) {
			LOG.info("interrupt " + writerThread.getName());
			writerThread.interrupt();
			writerThread = null;
		}

		LOG.info("end: teardownPipeline");
	}
}
