package com.obnebex.common.video.player;

import com.google.android.a.aj;
import com.google.android.a.ak;
import com.google.android.a.am;
import com.google.android.a.an;
import com.google.android.a.ao;
import com.obnebex.common.media.log.Logger;

public class SampleStreamImpl implements an {

  static final Logger logger = Logger.forClass(SampleStreamImpl.class);
  long ptsOffset = 300000L;


  /**
   * The rebaser is replaced by SubsequentSampleRebaser after its first positive-position read, and
   * reset on a discontinuity or on a(int, long).
   */
  TimestampRebaser timestampRebaser = new FirstSampleRebaser(this);

  long rebaseOffset = -1L;

  private SampleSource sampleSource;
  private aj lastFormat;
  private int referenceCount;
  private boolean prepared;


  public SampleStreamImpl(
      SampleSource sampleSource, int refCount) {
    this.referenceCount = refCount;
    this.sampleSource = sampleSource;
  }

  /**
   * Chosen so that rebaseTimestamp(sampleHolder.e) equals pts. Example: pts 500000 with sample
   * time 9000000 gives an offset of -8500000.
   */
  void computeRebaseOffset(am sampleHolder, long pts) {
    rebaseOffset = pts - sampleHolder.e;
  }



  /**
   * Only the values in fields d and e are compared. A null format never counts as a change, and
   * the first non-null one always does.
   */
  private boolean isFormatChanged(aj newFormat) {
    boolean changed;
    if (newFormat  == null)
      changed = false;
    else if( lastFormat == null)
      changed = true;
    else
      changed = newFormat.d != lastFormat.d || newFormat.e != lastFormat.e;
    return changed;
  }


  final long rebaseTimestamp(long pts) {
    return rebaseOffset + pts;
  }


  private void resetRebaser() {
    timestampRebaser = new FirstSampleRebaser(this);
  }

  @Override
  public int a() {
    return sampleSource.getTrackCount();
  }

  @Override
  public int a(int track, long positionUs, ak formatHolder, am sampleData,
      boolean formatOnly) {
    int result = -2;
    // The discontinuity check runs before the format-only check, so even format-only calls can
    // reset rebasing and return -5.
    if (timestampRebaser.isDiscontinuity(sampleSource.peekTimestamp())) {
      resetRebaser();
      result = -5;
    } else if( formatOnly ) {
      // nothing is read for format-only requests
    } else if (track != sampleSource.getFirstTrackIndex()) {
      // -1 is returned only when the first track index is negative. Other track mismatches return
      // -2.
      if( sampleSource.getFirstTrackIndex() < 0 ) {
        logger.info("End of stream");
        result = -1;
      }

    } else {
      aj format = sampleSource.getCurrentFormat(sampleSource.getFirstTrackIndex());
      // A changed format is returned as -4 before any sample data is read. The sample is read on
      // the next call.
      if( isFormatChanged(format)) {
        formatHolder.a = format;
        lastFormat = format;
        result = -4;
      } else {
        result = sampleSource.readSample(sampleData);
        if (result == -3) {
          timestampRebaser.rebase(positionUs, sampleData);
        }
      }
    }
    return result;
  }



  @Override
  public ao a(int track) {
    return sampleSource.getFormat(track);
  }

  /**
   * Clearing lastFormat makes the next read report the format again. Rebasing starts over from the
   * next sample.
   */
  @Override
  public void a(int positionUs, long lastSeekPositionUs) {
    lastFormat = null;
    rebaseOffset = -1L;
    ptsOffset = 300000L;
    timestampRebaser = new FirstSampleRebaser(this);
  }

  /**
   * The tracks are initialised only on the first call. This always returns true.
   */
  @Override
  public boolean a(long positionUs) {
    if (!prepared) {
      // prerolling
      sampleSource.initTracks();
      prepared = true;
    }
    return prepared;
  }

  @Override
  public long b() {
    return sampleSource.getLastTimestamp();
  }

  @Override
  public void b(int track) {
    // Do nothing.
  }

  @Override
  public boolean b(long positionUs) {
    // Return true if at least one sample is queued.
    return sampleSource.getQueuedCount() > 0;
  }

  /**
   * The reference count starts at the constructor's refCount. The sample source is dropped when
   * the count reaches zero.
   */
  @Override
  public void c() {
    if (--referenceCount == 0) {
      sampleSource = null;
    }
  }

  @Override
  public void c(long positionUs) {
    logger.info("seekToUs, "+positionUs);
  }
}
