package com.obnebex.common.video.player;

import com.obnebex.common.media.player.CopyDataInfo;
import com.obnebex.common.media.player.StreamInfo;

/**
 * Holds state for each track being decoded, after parsing.
 *
 */
class TrackState {

  private StreamInfo streamInfo;
  private int sampleFlags;
  private long timestamp;
  private int frameIndex;

  public TrackState() {
    streamInfo = new StreamInfo();
    frameIndex = -1;
  }

  public StreamInfo getStreamInfo() {
    return streamInfo;
  }

  /**
   * Takes frame index and timestamp from the copied data; frame index 0 marks a key frame.
   *
   * @param info the copied data of the frame start
   */
  public void updateFrom(CopyDataInfo info) {
    frameIndex = info.getFrameIndex(); // frame counter
    timestamp = info.getPtsMicros();
    if( frameIndex == 0 ) {
      sampleFlags =  1;
    } else {
      sampleFlags = 0;
    }
  }

  public int getFlags() {
    return sampleFlags;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * The timestamp survives the reset, so the last frame time stays readable after its sample is
   * released.
   */
  public void reset() {
    streamInfo.reset();
    frameIndex = -1;
    sampleFlags = 0;
  }
}
