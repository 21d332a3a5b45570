/*
 * Checks that SampleSource returns each segment to its BufferPool once it has finished with it.
 * That includes a segment whose demuxing failed part way and was ended by a placeholder.
 */
package com.obnebex.common.video.player;

import static org.junit.Assert.assertSame;

import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.download.Segment;
import com.obnebex.common.media.player.CopyDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSourceTest {

    private static CopyDataInfo frameStart(Segment segment, int frame) {
        // A 100-byte frame start at offset 0; the PTS rises 3003 a frame from 90000, so frame 2 is
        // at 96006.
        return new CopyDataInfo(segment, 0, 100, frame, false, true, false, 90000 + 3003 * frame);
    }

    @Test
    public void aSegmentThatFailsToDemuxMidwayIsFreedOnce() throws Exception {
        // Only two segments, so each takeFree shows exactly which segment has just been freed.
        BufferPool segments = new BufferPool(2, 1024);
        SampleSource source = new SampleSource(8, segments, new BufferPool(8, 1024));
        Segment first = segments.takeFree();
        Segment second = segments.takeFree();

        // the first segment gave a frame, then failed to demux: the placeholder frees it
        source.bufferSample(frameStart(first, 0));
        source.bufferSample(CopyDataInfo.placeholder(first));
        assertSame(first, segments.takeFree()); // the downloader fills it again

        source.bufferSample(frameStart(second, 1));
        source.bufferSample(frameStart(first, 2));
        // only the second segment is done with; the first one is being read
        assertSame(second, segments.takeFree());
    }
}
