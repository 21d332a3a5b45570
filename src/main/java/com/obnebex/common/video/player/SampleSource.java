/*
 * bufferSample is the producer. It copies byte ranges of incoming segments into a frame buffer
 * taken from the pending pool, and when the next frame starts it parses the finished frame and
 * queues it as filled. readSample, peekTimestamp and getCurrentFormat consume the head of that
 * filled queue. Each frame buffer's id selects a TrackState holding its timestamp, flags and
 * parsed stream info, so the head frame's metadata is looked up by that id. initTracks must run
 * before getFormat.
 */
package com.obnebex.common.video.player;

import static com.google.android.exoplayer.SampleSource.NOTHING_READ;
import static com.google.android.exoplayer.SampleSource.SAMPLE_READ;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.TrackInfo;
import com.obnebex.common.media.BuildChecks;
import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.download.Segment;
import com.obnebex.common.media.log.Logger;
import com.obnebex.common.media.player.CopyDataInfo;
import com.obnebex.common.media.player.PidStreamParser;
import com.obnebex.common.media.player.StreamInfo;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Assembles segments into frames, parses them and queues them as samples for the player.
 *
 */
public class SampleSource  {
  private static final Logger logger = Logger.forClass(SampleSource.class);


  /**
   * A single parser serves every frame, writing the results into the stream info of the frame's
   * TrackState.
   */
  private final PidStreamParser parser;
  /**
   * Pool of incoming segments; a segment is returned here once its records have been copied, or at
   * once if it is a placeholder.
   */
  private final BufferPool freeQueue;
  /**
   * Supplies empty frame buffers through takeFree and holds parsed frames through addFilled and
   * takeFilled.
   */
  private final BufferPool pendingQueue;

  /**
   * Id of the incoming segment last copied from, -1 when none. Its release is deferred until a
   * record from a different segment arrives, so one segment can supply several records.
   */
  private int lastTrack;

  /**
   * Timestamp of the most recently queued frame; -1 until one is parsed, and again after
   * initTracks.
   */
  private long lastTimestamp;

  private TrackInfo[] formats;

  /**
   * Indexed by frame-buffer id, so every id must be below the trackCount given to the constructor.
   */
  private final TrackState[] tracks;
  /**
   * Frame being assembled; null until the first non-placeholder record arrives.
   */
  private Segment pendingSample;

  private final MediaFormatHolder formatHolder;

  public SampleSource(int trackCount, BufferPool freeQueue, BufferPool pendingQueue) {
    this.parser = new PidStreamParser();
    this.lastTrack = -1;
    this.lastTimestamp = -1L;
    this.freeQueue = freeQueue;
    this.pendingQueue = pendingQueue;
    this.tracks = new TrackState[trackCount];
    for( int i=0;i<trackCount;i++) {
      this.tracks[i] = new TrackState();
    }
    this.formatHolder = new MediaFormatHolder();

  }

  /**
   * Reads through a read-only view, so src keeps its own position and limit while target advances
   * by length. Example: offset 188 and length 184 copy bytes 188 to 371, so target needs 184 bytes
   * free.
   */
  private int copyBuffer(ByteBuffer src, int offset, int length, ByteBuffer target) {
    ByteBuffer duplicate = src.asReadOnlyBuffer();
    ((Buffer) duplicate).limit(offset+length);
    ((Buffer) duplicate).position(offset);
    target.put(duplicate);
    return length;
  }

  private static MediaFormat createAvcFormat(int height, int width) {
    final int MAX_INPUT_SIZE = 84992;

    // The input size 84992 is given only from API 18 on, otherwise 0. Height is passed before
    // width, in the order createVideoFormat takes them.
    return MediaFormat.createVideoFormat(
        "video/avc",
        BuildChecks.isApi18OrLater() ?
                MAX_INPUT_SIZE : 0,
        height,
        width,
        null);

  }

  /**
   * Resetting the TrackState keeps stale stream info and flags from carrying over to the next
   * frame built in this buffer.
   */
  private void releaseSample(Segment sample) {
    TrackState track = tracks[sample.getId()];
    track.reset();
    sample.clear();
    pendingQueue.release(sample);
  }

  private void updateTrackInfo(Segment segment, CopyDataInfo info) {
    TrackState track = tracks[segment.getId()];
    track.updateFrom(info);
  }

  /**
   * Determine if a change of format is needed and if so,
   * store the new format in the holder.
   *
   * @return true if the format changed, else false.
   */
  private static boolean updateFormat(StreamInfo streamInfo,MediaFormatHolder formatHolder) {
    boolean changed = false;
    // Both dimensions must be known and differ from the held format. Example: stream info 1280x720
    // against a held 1280x720 format returns false and keeps the same object.
    if( streamInfo.height != 0 && streamInfo.width != 0 && (formatHolder.format == null || formatHolder.format.height != streamInfo.height || formatHolder.format.width != streamInfo.width)) {
      formatHolder.format = createAvcFormat(streamInfo.height,streamInfo.width);
      changed = true;
    }
    return changed;
  }

  private boolean parseSample(Segment sample) {
    boolean ok = false;
    ByteBuffer sampleBuffer = sample.getBuffer();
    ((Buffer) sampleBuffer).flip();
    final TrackState track = tracks[sample.getId()];

    try {
      // After parsing, the position is rewound to 0 so readSample copies the whole frame. On a
      // parse failure the frame goes back to the pool unqueued and lastTimestamp keeps its value.
      parser.parse(sampleBuffer, track.getStreamInfo());
      ((Buffer) sampleBuffer).position(0);
      pendingQueue.addFilled(sample);
      lastTimestamp = track.getTimestamp();
      ok = true;
    } catch (BufferUnderflowException e) {
      logger.warn("Parsing failed at position/limit " + sampleBuffer.position() + ","
          + sampleBuffer.limit() + ": " + e.getMessage());
      releaseSample(sample);
    }
    return ok;
  }

  /**
   * Takes the head frame, copies it into the holder with its track's timestamp and flags, then
   * returns the buffer to the pool.
   */
  public int readSample(SampleHolder holder) {
    int result = NOTHING_READ;

    if( pendingQueue.filledCount() == 0 ) {
      // nothing to read
    } else {
      Segment segment = null;
      try {
        segment = pendingQueue.takeFilled();
        final TrackState track = tracks[segment.getId()];
        // The holder's buffer is replaced when it is missing or too small. Example: a capacity of
        // 4096 with a 6000-byte frame allocates a new 6000-byte buffer.
        if( holder.data == null || holder.data.capacity() < segment.getBuffer().remaining())
          holder.data = ByteBuffer.allocate(segment.getBuffer().remaining());
        if( holder.data != null ) {
          holder.data.put(segment.getBuffer());
          // The limit equals the frame length, because parseSample left the position at 0.
          holder.size = segment.getBuffer().limit();
          holder.timeUs = track.getTimestamp();
          holder.flags = track.getFlags();
        } else {
          holder.size = 0;
        }
      } catch(InterruptedException exception) {
        exception.printStackTrace();
        holder.size = 0;
      } finally {
        // The frame is released even when the take is interrupted, so its buffer returns to the
        // pool.
        if( segment != null)
          releaseSample(segment);
      }
      // An empty frame or an interrupted take yields NOTHING_READ.
      if( holder.size > 0 )
        result = SAMPLE_READ;

    }
    return result;
  }

  /**
   * Determine next pts, without dequeueing the sample.
   */
  public long peekTimestamp() {
    // -1 when the queue is empty, which is the value TimestampRebaser.isDiscontinuity treats as no
    // sample.
    long peekedTime = -1L;
    Segment segment = pendingQueue.peekFilled();
    if( segment != null ) {
      TrackState trackState = tracks[segment.getId()];
      peekedTime = trackState.getTimestamp();
    }
    return peekedTime;
  }

  public TrackInfo getFormat(int track) {
    // formats stays null until initTracks has run.
    return formats[track];
  }

  public void bufferSample(CopyDataInfo info) {
    Segment workingSegment = info.getSegment();
    if (info.isPlaceholder()) {
      // A segment that gave records before it failed is freed here, not again by the next one.
      if (lastTrack == workingSegment.getId())
        lastTrack = -1;
      workingSegment.clear();
      freeQueue.release(workingSegment);
      return;
    }

    try {
      // Waiting for a free frame buffer can be interrupted.
      if( pendingSample == null)
        pendingSample = pendingQueue.takeFree();
    } catch (InterruptedException e) {
      // The interrupt flag is restored for the caller, and the record is dropped.
      Thread.currentThread().interrupt();
      logger.info("bufferSample interrupted");
      return;
    }


    try {
      // A frame is dispatched only when the next frame's start arrives. A start on an empty buffer
      // just keeps filling it, so the last frame waits in pendingSample.
      if (info.isStartOfFrame() && pendingSample.getBuffer().position() > 0) {
        // new frame, dispatch current frame content
        parseSample(pendingSample);
        pendingSample = pendingQueue.takeFree();

      }
      // add segment to current frame
      copyBuffer(workingSegment.getBuffer(), info.getOffset(), info.getSize(), pendingSample.getBuffer());
      // The previous incoming segment is freed only once a record from another segment arrives.
      if( lastTrack != workingSegment.getId())
        freeQueue.releaseAt(lastTrack);
      lastTrack = workingSegment.getId();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      logger.info("bufferSample interrupted");
      return;
    }

    // update pid status
    if (info.isStartOfFrame()) {
      updateTrackInfo(pendingSample, info);
    }

  }

  public long getLastTimestamp() {
    return lastTimestamp;
  }

  /**
   * index is not read. Returns null when nothing is queued, and otherwise the held format, which
   * stays unchanged while the head frame's dimensions are unknown or the same.
   */
  public MediaFormat getCurrentFormat(int index) {
    MediaFormat nextFormat = null;
    if( pendingQueue.filledCount() == 0 ) {
        // nothing to read
    } else {
      Segment segment = pendingQueue.peekFilled();
      // Format of the next sample in the pending queue
      final TrackState track = tracks[segment.getId()];
      final StreamInfo streamInfo = track.getStreamInfo();
      updateFormat(streamInfo, formatHolder);
      nextFormat = formatHolder.format;
    }

    return nextFormat;
  }



  public int getQueuedCount() {
    return pendingQueue.filledCount();
  }

  public int getTrackCount() {
    return 1;
  }

  /**
   * Builds one TrackInfo per track with mime type video/avc and duration -1, and clears
   * lastTimestamp.
   */
  public void initTracks() {

    lastTimestamp = -1L;
    int trackCount = getTrackCount();
    formats = new TrackInfo[trackCount];
    for (int i = 0; i < trackCount; i++) {
      formats[i] = new TrackInfo("video/avc",-1L);
    }
  }

  public int getFirstTrackIndex() {

    return 0;
  }
}
