package com.obnebex.common.video.player;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.TrackInfo;
import com.obnebex.common.media.log.Logger;

public class SampleStreamImpl implements com.google.android.exoplayer.SampleSource {

  static final Logger logger = Logger.forClass(SampleStreamImpl.class);
  long ptsOffset = 300000L;


  /**
   * The rebaser is replaced by SubsequentSampleRebaser after its first positive-position read, and
   * reset on a discontinuity or on enable(int, long).
   */
  TimestampRebaser timestampRebaser = new FirstSampleRebaser(this);

  long rebaseOffset = -1L;

  private SampleSource sampleSource;
  private MediaFormat lastFormat;
  private int referenceCount;
  private boolean prepared;


  public SampleStreamImpl(
      SampleSource sampleSource, int refCount) {
    this.referenceCount = refCount;
    this.sampleSource = sampleSource;
  }

  /**
   * Chosen so that rebaseTimestamp(sampleHolder.timeUs) equals pts. Example: pts 500000 with sample
   * time 9000000 gives an offset of -8500000.
   */
  void computeRebaseOffset(SampleHolder sampleHolder, long pts) {
    rebaseOffset = pts - sampleHolder.timeUs;
  }



  /**
   * Only the height and width are compared. A null format never counts as a change, and
   * the first non-null one always does.
   */
  private boolean isFormatChanged(MediaFormat newFormat) {
    boolean changed;
    if (newFormat  == null)
      changed = false;
    else if( lastFormat == null)
      changed = true;
    else
      changed = newFormat.height != lastFormat.height || newFormat.width != lastFormat.width;
    return changed;
  }


  final long rebaseTimestamp(long pts) {
    return rebaseOffset + pts;
  }


  private void resetRebaser() {
    timestampRebaser = new FirstSampleRebaser(this);
  }

  @Override
  public int getTrackCount() {
    return sampleSource.getTrackCount();
  }

  @Override
  public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleData,
      boolean formatOnly) {
    int result = NOTHING_READ;
    // The discontinuity check runs before the format-only check, so even format-only calls can
    // reset rebasing and return -5.
    if (timestampRebaser.isDiscontinuity(sampleSource.peekTimestamp())) {
      resetRebaser();
      result = DISCONTINUITY_READ;
    } else if( formatOnly ) {
      // nothing is read for format-only requests
    } else if (track != sampleSource.getFirstTrackIndex()) {
      // -1 is returned only when the first track index is negative. Other track mismatches return
      // -2.
      if( sampleSource.getFirstTrackIndex() < 0 ) {
        logger.info("End of stream");
        result = END_OF_STREAM;
      }

    } else {
      MediaFormat format = sampleSource.getCurrentFormat(sampleSource.getFirstTrackIndex());
      // A changed format is returned as -4 before any sample data is read. The sample is read on
      // the next call.
      if( isFormatChanged(format)) {
        formatHolder.format = format;
        lastFormat = format;
        result = FORMAT_READ;
      } else {
        result = sampleSource.readSample(sampleData);
        if (result == SAMPLE_READ) {
          timestampRebaser.rebase(positionUs, sampleData);
        }
      }
    }
    return result;
  }



  @Override
  public TrackInfo getTrackInfo(int track) {
    return sampleSource.getFormat(track);
  }

  /**
   * Clearing lastFormat makes the next read report the format again. Rebasing starts over from the
   * next sample.
   */
  @Override
  public void enable(int track, long positionUs) {
    lastFormat = null;
    rebaseOffset = -1L;
    ptsOffset = 300000L;
    timestampRebaser = new FirstSampleRebaser(this);
  }

  /**
   * The tracks are initialised only on the first call. This always returns true.
   */
  @Override
  public boolean prepare(long positionUs) {
    if (!prepared) {
      // prerolling
      sampleSource.initTracks();
      prepared = true;
    }
    return prepared;
  }

  @Override
  public long getBufferedPositionUs() {
    return sampleSource.getLastTimestamp();
  }

  @Override
  public void disable(int track) {
    // Do nothing.
  }

  @Override
  public boolean continueBuffering(long positionUs) {
    // Return true if at least one sample is queued.
    return sampleSource.getQueuedCount() > 0;
  }

  /**
   * The reference count starts at the constructor's refCount. The sample source is dropped when
   * the count reaches zero.
   */
  @Override
  public void release() {
    if (--referenceCount == 0) {
      sampleSource = null;
    }
  }

  @Override
  public void seekToUs(long positionUs) {
    logger.info("seekToUs, "+positionUs);
  }
}
