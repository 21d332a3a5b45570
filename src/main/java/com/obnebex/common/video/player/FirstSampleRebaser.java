package com.obnebex.common.video.player;

import com.google.android.exoplayer.SampleHolder;

class FirstSampleRebaser extends TimestampRebaser {
  FirstSampleRebaser(SampleStreamImpl sampleStreamImpl) {
    super(sampleStreamImpl);
  }


  /**
   * Rebase timestamps from recorded times to "current loop time".
   *
   * We cannot assume that stream time is presentation time. With multiple
   * events per video, each event has its own time origin. We use position from
   * the clock, no in-band time reference
   *
   * The rebase offset is set up on the first sample read at a positive
   * position; until then samples get synthetic preroll timestamps.
   *
   * Subsequent invocations will be rebased to same offset.
   *
   * @param positionUs the current playback position
   * @param sample the sample to rebase
   */
  @Override
  public void rebase(long positionUs, SampleHolder sample) {
    long originalTimestamp = sample.timeUs;
    if (positionUs > 0L) {
      // The first sample at a positive position maps exactly to positionUs. Later samples keep the
      // same offset. Example: offset -8500000 maps 9033366 to 533366.
      owner.computeRebaseOffset(sample, positionUs);
      sample.timeUs = owner.rebaseTimestamp(sample.timeUs);
      SampleStreamImpl.logger.info("preroll: rebase offset/orig/rebased, "+ owner.rebaseOffset +","+originalTimestamp +","+ sample.timeUs);
      owner.timestampRebaser = new SubsequentSampleRebaser(owner);
    } else {
      // The gap from the previous original time becomes the preroll timestamp, for example 9033366
      // - 9000000 = 33366. Without a usable gap, 33366 is used.
      if( lastTimestamp >= 0 && originalTimestamp > lastTimestamp) {
        long deltaPts = originalTimestamp- lastTimestamp;

        owner.ptsOffset = deltaPts;
      } else {
        // default to 30fps
        owner.ptsOffset = 33366L;
      }
      // Preroll samples all get the gap itself, not an accumulated time.
      sample.timeUs = owner.ptsOffset;
      SampleStreamImpl.logger.info("preroll: rebase orig/rebased, "+ originalTimestamp +","+ sample.timeUs);
      // preroll
      lastTimestamp = originalTimestamp;
    }
  }

}
