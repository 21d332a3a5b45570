/*
 * Streams live video over HLS from the camera's default IP on port 8080. The base downloader
 * fetches the playlist and segments through an HTTP client made for the camera. Starting and
 * stopping first run the base class logic. Each then sends an intent to LiveViewService with the
 * camera's instance id, asking it to start or stop the camera stream. Both requests carry op code
 * 2; the stop request differs only by a false preview flag.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;
import android.content.Intent;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.download.DownloadState;
import com.obnebex.common.media.download.HlsDownloader;
import com.obnebex.gopro.camera.CameraCommandBase;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.service.LiveViewService;

import org.apache.http.impl.client.DefaultHttpClient;

public class HlsStreamDownloader extends HlsDownloader {

    private final static Logger LOG = Logger.create("GoProHlsDownloader");
    DefaultHttpClient cameraClient;
    CameraController camera;
    Context context;

    public HlsStreamDownloader(Context context, CameraController camera, DownloadState listener) {
        // The base URL is built once from the camera IP here, so a later IP change needs a new
        // downloader.
        super(context, listener, "amba_hls-", "http://" + camera.getDefaultIp() + ":8080/live/", "amba.m3u8");
        this.camera = camera;
        this.context = context;
    }

    protected void startStream(Context context, String id) {
        LOG.debug("startCameraStreamer");
        Intent intent = new Intent(context, LiveViewService.class);
        intent.putExtra("extra_op_code", 2);
        intent.putExtra("extra_guid", id);
        context.startService(intent);
    }

    protected void stopStream(Context context, String id) {
        LOG.debug("stopCameraStreamer");
        Intent intent = new Intent(context, LiveViewService.class);
        intent.putExtra("extra_op_code", 2);
        intent.putExtra("preview_flag_value", false);
        intent.putExtra("extra_guid", id);
        context.startService(intent);
    }

    @Override
    public void start() {
        super.start();
        // The base download machinery is started before the camera is asked to stream.
        startStream(context, camera.getInstanceId());
    }

    @Override
    public void stop() {
        super.stop();
        stopStream(context, camera.getInstanceId());
    }

    @Override
    protected DefaultHttpClient createHttpClient() {
        // The client is created on the first request and then reused for every later request from
        // this downloader.
        if (cameraClient == null) {
            cameraClient = CameraCommandBase.createClient(8080);
        }
        return cameraClient;
    }
}
