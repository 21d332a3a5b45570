package com.obnebex.common.media.download;

/**
 * Implementations move HlsDownloader.currentStep to the next step.
 */
public interface DownloadStep {
    /**
     * Executes this step; the step may switch the downloader to the next one.
     */
    void execute(Segment segment) throws InterruptedException;
}
