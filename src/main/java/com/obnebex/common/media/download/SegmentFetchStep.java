/*
 * Drains every queued id into the one segment passed in, then hands control back to the playlist
 * step. Nothing clears the segment between ids, so each download appends after the previous bytes
 * until the buffer is full. After each success, downloader.finish runs and lastSegment advances to
 * that id. A failed id is logged and dropped: lastSegment stays unchanged and the loop moves on to
 * the next id.
 */
package com.obnebex.common.media.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

class SegmentFetchStep implements DownloadStep {

    final HlsDownloader downloader;

    SegmentFetchStep(HlsDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void execute(Segment segment) {
        while (downloader.pendingSegments.size() > 0) {
            long nextSegment = downloader.pendingSegments.poll();
            final String segmentUrl = downloader.buildSegmentUrl(nextSegment);
            try {
                // download next packet
                downloader.downloadSegment(segmentUrl.trim(), false, segment);
                // set segment as finished
                downloader.finish();
                // consider the segment processed
                downloader.lastSegment = nextSegment;
            } catch (ConnectException e) {
                HlsDownloader.logger.warn("Fetching TS segment failed: " + segmentUrl.trim());
                HlsDownloader.logger.error(e);
            } catch (FileNotFoundException e) {
                HlsDownloader.logger.warn("Fetching TS segment failed: " + segmentUrl.trim());
                HlsDownloader.logger.error(e);
            } catch (SocketTimeoutException e) {
                HlsDownloader.logger.warn("Fetching TS segment failed: " + segmentUrl.trim());
                HlsDownloader.logger.error(e);
            } catch (IOException e) {
                HlsDownloader.logger.warn("Fetching TS segment failed: " + segmentUrl.trim());
                HlsDownloader.logger.error(e);
            }
        }
        // Reached only once the queue is empty, so the next download call reads the playlist
        // again.
        downloader.currentStep = downloader.playlistStep;
    }
}
