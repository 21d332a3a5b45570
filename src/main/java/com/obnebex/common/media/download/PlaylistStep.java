/*
 * Compares the newest id in the playlist with downloader.lastSegment, queues the ids to fetch and
 * switches the downloader to its fetch step. If the ids are equal, nothing is queued and the
 * playlist step stays current, so the next download call polls again after the 50 ms pause.
 */
package com.obnebex.common.media.download;

class PlaylistStep implements DownloadStep {

    final HlsDownloader downloader;

    PlaylistStep(HlsDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void execute(Segment segment) throws InterruptedException {
        try {
            com.google.android.exoplayer.util.Assertions.checkNotEmpty(downloader.baseUrl, "Download URL must not be null");
            com.google.android.exoplayer.util.Assertions.checkNotEmpty(downloader.tsPrefix, "Ts prefix must not be null");
            // download index file and compute next segment to download
            // thread may be interrupted during downloading the metadata
            downloader.pause();
            // A NumberFormatException from here is logged below; the step stays on the playlist
            // and retries on the next call.
            final long latestId = downloader.fetchLatestSegmentId();
            // On the first run, only the newest id is queued, not the earlier ones still listed.
            if (downloader.lastSegment == -1) {
                downloader.pendingSegments.add(latestId);
                downloader.currentStep = downloader.fetchStep;
            } else {
                if (latestId != downloader.lastSegment) {
                    // A smaller id than the last one fetched is queued on its own.
                    if (latestId < downloader.lastSegment) {
                        downloader.pendingSegments.add(latestId);
                        downloader.currentStep = downloader.fetchStep;
                    } else {
                        final long diff = latestId - downloader.lastSegment;
                        // Gaps are filled only when small. If the last id is 10 and the newest is
                        // 12, then 11 and 12 are queued. If the newest is 15, the gap is 5, so
                        // only 15 is queued.
                        if (diff > 3) {
                            downloader.pendingSegments.add(latestId);
                            downloader.currentStep = downloader.fetchStep;
                        } else {
                            long pendingSegment = downloader.lastSegment + 1;
                            for (; pendingSegment <= latestId; pendingSegment++) {
                                // queue every segment after the last downloaded one up to the latest
                                downloader.pendingSegments.add(pendingSegment);
                            }
                            downloader.currentStep = downloader.fetchStep;
                        }
                    }
                }
            }
        } catch (NumberFormatException ex) {
            HlsDownloader.logger.error(ex);
        }
    }
}
