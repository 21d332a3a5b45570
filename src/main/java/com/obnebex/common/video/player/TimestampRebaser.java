package com.obnebex.common.video.player;

import com.google.android.exoplayer.SampleHolder;

abstract class TimestampRebaser {
  final SampleStreamImpl owner;

  /**
   * This is shared with rebase in subclasses. isDiscontinuity updates it from the peeked time
   * before each read.
   */
  protected long lastTimestamp;

  TimestampRebaser(SampleStreamImpl sampleStreamImpl) {
    this.owner = sampleStreamImpl;
    lastTimestamp = -1L;
  }

  public abstract void rebase(long position, SampleHolder sampleData);

  /**
   * Checks whether the sample time moved backwards or jumped ahead by more
   * than 2.5 seconds since the previously seen sample time.
   *
   * @param sampleTime the time of the next sample, or -1 if none
   * @return true if a discontinuity was found
   */
  public boolean isDiscontinuity(long sampleTime) {
    boolean hasDiscontinuity = false;
    if( sampleTime != -1L) {
      if( lastTimestamp == -1L) {
        lastTimestamp = sampleTime;
      } else {
        long deltaRt = sampleTime - lastTimestamp;
        lastTimestamp = sampleTime;
        // 62500*40 = 2500000. Example: from 1000000 to 3600000 is a delta of 2600000 and counts as
        // a discontinuity. Equal times give a delta of 0 and do not.
        if( deltaRt < 0 || deltaRt > 62500*40 ) {
          // time moved backwards or jumped ahead
          hasDiscontinuity = true;
        }
      }
    }
    return hasDiscontinuity;
  }

}
