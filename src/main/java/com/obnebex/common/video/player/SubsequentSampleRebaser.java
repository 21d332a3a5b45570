/*
 * Adds the owner's fixed rebase offset to every later sample time, ignoring the playback position.
 */
package com.obnebex.common.video.player;

import com.google.android.exoplayer.SampleHolder;

class SubsequentSampleRebaser extends TimestampRebaser {
  SubsequentSampleRebaser(SampleStreamImpl ownerIn) {
    super(ownerIn);
  }
  @Override
  public void rebase(long unused, SampleHolder sample) {
    long originalTimestamp = sample.timeUs;
    sample.timeUs = owner.rebaseTimestamp(originalTimestamp);
  }


}
